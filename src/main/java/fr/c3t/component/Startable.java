package fr.c3t.component;

/**
 * A component which can be started and stopped.
 */
public interface Startable {
	/**
	 * Starts the component.
	 * @throws Exception if the component cannot be started
	 */
	public void start() throws Exception;

	/**
	 * Stops the component.
	 * @throws Exception if the component cannot be stopped
	 */
	public void stop() throws Exception;
}
