/*
 * Checks the task processors from the outside, with tasks that append to a shared buffer and count
 * down latches. A blocking task holds the processor's thread so that later tasks queue up and
 * their run order can be observed. The tests cover plain FIFO order, priority then FIFO order,
 * separate queues per key in MultiTaskProcessor, and a TaskProcessor that borrows its thread from
 * a DefaultPool and gives it back after inactivity. Each test is bounded by a 10 s timeout.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.c3t.lang.PoolableThread;
import fr.c3t.util.pool.DefaultPool;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskProcessorTest {

	/**
	 * The buffer is a StringBuffer because tasks run on the processor's thread; done may be null
	 * when the test does not wait on that task.
	 */
	private static Runnable append(final StringBuffer buffer, final String text, final CountDownLatch done) {
		return new Runnable() {
			public void run() {
				buffer.append(text);
				if (done != null) {
					done.countDown();
				}
			}
		};
	}

	/**
	 * Blocks the processor's thread until the latch is released, for at most 5 s; an interrupt
	 * just ends the wait.
	 */
	private static Runnable await(final CountDownLatch latch) {
		return new Runnable() {
			public void run() {
				try {
					latch.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
		};
	}

	@Test(timeout = 10000)
	public void runsTasksInOrder() throws Exception {
		TaskProcessor taskProcessor = new TaskProcessor("ordered");
		StringBuffer buffer = new StringBuffer();
		CountDownLatch done = new CountDownLatch(5);
		for (int i = 0; i < 5; i++) {
			taskProcessor.add(append(buffer, String.valueOf(i), done));
		}
		// flush waits up to 2000 ms for the queue to drain and reports whether it did.
		assertTrue(taskProcessor.flush(2000));
		assertTrue(done.await(2, TimeUnit.SECONDS));
		assertEquals("01234", buffer.toString());
		taskProcessor.die();
	}

	@Test(timeout = 10000)
	public void runsTasksByPriorityThenInOrder() throws Exception {
		PriorityTaskProcessor taskProcessor = new PriorityTaskProcessor("priority");
		StringBuffer buffer = new StringBuffer();
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		// This first task holds the thread, so the four tasks below are all queued and sorted
		// before any of them runs.
		taskProcessor.add(await(release), PriorityTaskProcessor.MIN_PRIORITY);
		taskProcessor.add(append(buffer, "low;", done), PriorityTaskProcessor.MIN_PRIORITY);
		// The priority 9 tasks run first, in the order added, then the default priority, then
		// MIN_PRIORITY; "low" runs last, so its latch means that every task has run.
		taskProcessor.add(append(buffer, "high;", null), 9);
		taskProcessor.add(append(buffer, "high2;", null), 9);
		taskProcessor.add(append(buffer, "norm;", null));
		release.countDown();
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals("high;high2;norm;low;", buffer.toString());
		taskProcessor.die();
	}

	@Test(timeout = 10000)
	public void keysHaveTheirOwnQueues() throws Exception {
		MultiTaskProcessor multiTaskProcessor = new MultiTaskProcessor("multi");
		CountDownLatch release = new CountDownLatch(1);
		CountDownLatch done = new CountDownLatch(1);
		StringBuffer buffer = new StringBuffer();
		// Key "a" is blocked by the waiting task, while key "b" has its own queue and runs at
		// once.
		multiTaskProcessor.add("a", await(release));
		multiTaskProcessor.add("a", append(buffer, "a", null));
		multiTaskProcessor.add("b", append(buffer, "b", done));
		assertTrue(done.await(2, TimeUnit.SECONDS));
		assertEquals("b", buffer.toString());
		assertTrue(!multiTaskProcessor.isEmpty("a"));
		// The queues end before the release, so the pending "a" task never runs and the buffer
		// stays "b".
		multiTaskProcessor.dieAll();
		release.countDown();
		Thread.sleep(200);
		assertEquals("b", buffer.toString());
	}

	@Test(timeout = 10000)
	public void pooledThreadIsReusedAfterInactivity() throws Exception {
		DefaultPool pool = new DefaultPool(new DefaultObjectFactory(PoolableThread.class), "threads");
		TaskProcessor taskProcessor = new TaskProcessor("pooled");
		taskProcessor.setThreadPool(pool);
		// After 200 ms without a task, the processor's thread goes back to the pool.
		taskProcessor.setInactivityTimeout(200);

		final Thread[] threads = new Thread[2];
		final CountDownLatch[] done = { new CountDownLatch(1), new CountDownLatch(1) };
		for (int i = 0; i < 2; i++) {
			final int index = i;
			taskProcessor.add(new Runnable() {
				public void run() {
					threads[index] = Thread.currentThread();
					done[index].countDown();
				}
			});
			assertTrue(done[i].await(2, TimeUnit.SECONDS));
			long end = System.currentTimeMillis() + 3000;
			// Waits up to 3 s for the thread to be returned, since that happens only after the
			// inactivity timeout.
			while (pool.getAvailableObjects() != 1 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			assertEquals(1, pool.getAvailableObjects());
			assertEquals(0, pool.getUsedObjects());
		}
		assertTrue(threads[0] instanceof PoolableThread);
		// The second task runs on the same pooled thread, taken again from the pool.
		assertSame(threads[0], threads[1]);

		// Disposing of the pool ends the idle thread, which join then observes.
		pool.dispose();
		threads[0].join(2000);
		assertTrue(!threads[0].isAlive());
	}
}
