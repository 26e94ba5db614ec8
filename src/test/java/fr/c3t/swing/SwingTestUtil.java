package fr.c3t.swing;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Helpers shared by the Swing tests: run on the event dispatch thread, find components in a container tree.
 */
public final class SwingTestUtil {

	private SwingTestUtil() {
	}

	/**
	 * Runs a task on the event dispatch thread and returns its result.
	 *
	 * @throws Exception the exception (or error) the task threw, as it is
	 */
	public static <T> T onEdt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		// Must not be called from the event dispatch thread. The catch inside keeps the task's own
		// throwable, so invokeAndWait has nothing to wrap in InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Throwable e) {
				failure.set(e);
			}
		});
		// Errors are checked first because the cast to Exception below would fail on them.
		if (failure.get() instanceof Error) {
			throw (Error) failure.get();
		}
		if (failure.get() != null) {
			throw (Exception) failure.get();
		}
		return result.get();
	}

	/** Runs a task on the event dispatch thread, rethrowing what it threw. */
	public static void onEdt(Runnable task) throws Exception {
		onEdt(() -> {
			task.run();
			return null;
		});
	}

	/** All the components of this type below the container, depth first. */
	public static <T> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			// Children are listed before the next sibling, so the order is depth first, parent
			// before child.
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	/** The first component of this type below the container, or null. */
	public static <T> T find(Container container, Class<T> type) {
		return find(container, type, null);
	}

	/** The first button of this type and text (any text when null) below the container, or null. */
	public static <T> T find(Container container, Class<T> type, String text) {
		for (Component component : container.getComponents()) {
			// With a non-null text, every component matching the type is cast to AbstractButton,
			// so the type must be a button type.
			if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText()))) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				T found = find((Container) component, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
