/*
 * Checks the lifecycle helpers of ComponentUtil, the fields of a startable event, and how a plain
 * object factory, which only calls a constructor, differs from a component factory, which also
 * initializes. Recorder logs each lifecycle call it receives into one string, so the order of
 * calls is checked with a single comparison.
 */
package fr.c3t.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.c3t.component.listenable.DefaultStartableEvent;
import fr.c3t.component.listenable.StartableEvent;
import fr.c3t.util.DefaultObjectFactory;
import fr.c3t.util.ObjectFactory;

import org.junit.Test;

public class ComponentTest {

	public static class Recorder implements Component, Initializable, Startable, Disposable {
		public final StringBuilder calls = new StringBuilder();
		public final String name;

		public Recorder() {
			this("default");
		}

		public Recorder(String name) {
			this.name = name;
		}

		public void initialize() {
			calls.append("initialize;");
		}

		public void start() {
			calls.append("start;");
		}

		public void stop() {
			calls.append("stop;");
		}

		public void dispose() {
			calls.append("dispose;");
		}
	}

	@Test
	public void lifecycleHelpersCallWhatTheObjectImplements() throws Exception {
		Recorder recorder = new Recorder();
		ComponentUtil.initialize(recorder);
		ComponentUtil.start(recorder);
		ComponentUtil.stop(recorder);
		// Recorder has no recycle hook, so this call leaves no trace in the expected string.
		ComponentUtil.recycle(recorder);
		ComponentUtil.dispose(recorder);
		assertEquals("initialize;start;stop;dispose;", recorder.calls.toString());

		// An Object implements none of the lifecycle interfaces, and each helper must accept it
		// without throwing.
		Object plain = new Object();
		ComponentUtil.initialize(plain);
		ComponentUtil.start(plain);
		ComponentUtil.stop(plain);
		ComponentUtil.dispose(plain);
	}

	@Test
	public void startableEventCarriesItsComponent() {
		Recorder recorder = new Recorder();
		// Taken before the event is built, so the event's timestamp can be no earlier.
		long before = System.currentTimeMillis();
		StartableEvent event = new DefaultStartableEvent(StartableEvent.STARTABLE_STARTED, recorder);
		assertEquals(StartableEvent.STARTABLE_STARTED, event.getId());
		assertSame(recorder, event.getStartable());
		assertSame(recorder, event.getComponent());
		assertTrue(event.getTimestamp() >= before);
	}

	@Test
	public void factoriesCallTheConstructorAndComponentFactoryInitializes() throws Exception {
		ObjectFactory objectFactory = new DefaultObjectFactory(Recorder.class, new Class[] { String.class }, new Object[] { "default" });
		// The given arguments replace the defaults, and no lifecycle method runs, so calls stays
		// empty.
		Recorder built = (Recorder) objectFactory.newInstance(new Object[] { "given" });
		assertEquals("given", built.name);
		assertEquals("", built.calls.toString());
		assertEquals(Recorder.class, objectFactory.getCreatedClass());

		ObjectFactory componentFactory = new DefaultComponentFactory(Recorder.class, new Class[] { String.class }, new Object[] { "default" }, null);
		// With no arguments the defaults are used, giving the name "default", and initialize has
		// run exactly once.
		Recorder component = (Recorder) componentFactory.newInstance();
		assertEquals("default", component.name);
		assertEquals("initialize;", component.calls.toString());
	}
}
