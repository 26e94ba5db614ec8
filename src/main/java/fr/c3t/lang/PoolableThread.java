package fr.c3t.lang;

import fr.c3t.component.Disposable;
import fr.c3t.util.pool.Pool;
import fr.c3t.util.pool.Poolable;

import org.apache.log4j.Logger;

/**
 * A daemon worker thread living in a {@link Pool}: {@link #setRunnable(Runnable)} hands it a
 * task, and once the task has returned the thread goes back in its pool and waits for the next one.
 * {@link #dispose()} (called by the pool when it shrinks or is disposed) ends an idle thread.
 */
public class PoolableThread extends Thread implements Poolable, Disposable {

	private static Logger logger = Logger.getLogger(PoolableThread.class);

	private Pool pool;
	private Runnable runnable;
	private boolean disposed;

	public PoolableThread() {
		setDaemon(true);
	}

	/* (non-Javadoc)
	 * @see fr.c3t.util.pool.Poolable#setPool(fr.c3t.util.pool.Pool)
	 */
	public void setPool(Pool pool) {
		this.pool = pool;
	}

	/**
	 * Runs <code>runnable</code> in this thread.
	 * @param runnable the task
	 */
	public synchronized void setRunnable(Runnable runnable) {
		this.runnable = runnable;
		if (getState() == State.NEW) {
			start();
		} else {
			notifyAll();
		}
	}

	/* (non-Javadoc)
	 * @see fr.c3t.component.Disposable#dispose()
	 */
	public synchronized void dispose() {
		disposed = true;
		notifyAll();
	}

	@Override
	public void run() {
		while (true) {
			Runnable task;
			synchronized (this) {
				while (runnable == null && !disposed) {
					try {
						wait();
					} catch (InterruptedException e) {
						// an interrupt for the last task: ignored while idle
					}
				}
				if (runnable == null) {
					return;
				}
				task = runnable;
			}

			try {
				task.run();
			} catch (Throwable t) {
				logger.error("task " + task + " failed ?!", t);
			}

			synchronized (this) {
				runnable = null;
			}
			Thread.interrupted();
			if (pool != null) {
				pool.release(this);
			}
		}
	}
}
