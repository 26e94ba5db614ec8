package fr.c3t.component;

/**
 * Life cycle helpers: each method calls the matching life cycle method of the
 * object only when the object implements the matching interface, else does nothing.
 */
public final class ComponentUtil {

	private ComponentUtil() {
	}

	/**
	 * Initializes the object if it is {@link Initializable}.
	 * @param object the object
	 * @throws Exception if the initialization failed
	 */
	public static void initialize(Object object) throws Exception {
		if (object instanceof Initializable) {
			((Initializable) object).initialize();
		}
	}

	/**
	 * Starts the object if it is {@link Startable}.
	 * @param object the object
	 * @throws Exception if the start failed
	 */
	public static void start(Object object) throws Exception {
		if (object instanceof Startable) {
			((Startable) object).start();
		}
	}

	/**
	 * Stops the object if it is {@link Startable}.
	 * @param object the object
	 * @throws Exception if the stop failed
	 */
	public static void stop(Object object) throws Exception {
		if (object instanceof Startable) {
			((Startable) object).stop();
		}
	}

	/**
	 * Disposes the object if it is {@link Disposable}.
	 * @param object the object
	 * @throws Exception if the dispose failed
	 */
	public static void dispose(Object object) throws Exception {
		if (object instanceof Disposable) {
			((Disposable) object).dispose();
		}
	}

	/**
	 * Prepares an object for reuse (e.g. when it goes back in a pool). No component
	 * type has a recycling step: nothing to do.
	 * @param object the object
	 * @throws Exception if the recycling failed
	 */
	public static void recycle(Object object) throws Exception {
	}
}
