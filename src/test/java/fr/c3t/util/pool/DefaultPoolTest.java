/*
 * Checks DefaultPool with a Disposable resource and with a class whose constructor always fails.
 * Objects taken with get come from the idle list before new ones are made, release returns them to
 * it, and dispose calls dispose on the pooled objects. When the factory cannot create anything and
 * nothing is in use, get fails instead of waiting.
 */
package fr.c3t.util.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fr.c3t.component.Disposable;
import fr.c3t.util.DefaultObjectFactory;

import org.junit.Test;

public class DefaultPoolTest {

	public static class Resource implements Disposable {
		public boolean disposed;

		public void dispose() {
			disposed = true;
		}
	}

	public static class Broken {
		public Broken() {
			throw new IllegalStateException("no resource");
		}
	}

	@Test(timeout = 10000)
	public void reusesReleasedObjectsAndDisposesThem() throws Exception {
		DefaultPool pool = new DefaultPool(new DefaultObjectFactory(Resource.class), "resources", 0, 2);
		Resource first = (Resource) pool.get();
		Resource second = (Resource) pool.get();
		assertNotSame(first, second);
		// With this pool, two objects in use are enough to make it fully used.
		assertTrue(pool.fullyUsed());

		pool.release(first);
		assertEquals(1, pool.getAvailableObjects());
		assertEquals(1, pool.getUsedObjects());
		// The released object is handed out again rather than a new one being made.
		assertSame(first, pool.get());

		pool.release(first);
		pool.release(second);
		pool.dispose();
		assertTrue(first.disposed && second.disposed);
	}

	@Test(timeout = 10000)
	public void getFailsWhenNothingCanBeCreated() throws Exception {
		// Broken's constructor throws, so the factory can never make an object.
		DefaultPool pool = new DefaultPool(new DefaultObjectFactory(Broken.class), "broken");
		try {
			pool.get();
			fail();
		} catch (Exception e) {
			// expected: nothing in use that could come back
		}
		pool.dispose();
	}
}
