package fr.c3t.component;

import java.io.Serializable;

/**
 * Code sent to a {@link RemoteComponentManager} and run there.
 */
public interface DistantRunnable extends Serializable {
	/**
	 * @param componentManager the manager running this code
	 * @return the result sent back to the caller
	 * @throws Exception if a problem occurred
	 */
	public Object run(BaseComponentManager componentManager) throws Exception;
}
