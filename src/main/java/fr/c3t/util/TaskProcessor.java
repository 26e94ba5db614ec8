/*
 * Runs submitted Runnable tasks in queue order on a worker thread that is created on demand and
 * ends after a spell with no work. add appends to a TaskQueue under this object's monitor, then
 * either wakes the current TaskProcessorRunnable or creates a new one. The worker takes each task
 * under the same monitor and runs it outside it. Before waking the worker, add asks it whether its
 * current task has overrun taskTimeout; if so, that worker is abandoned and a fresh one is
 * started. Timing statistics and stack traces of slow tasks go to the log.
 */
package fr.c3t.util;

import fr.c3t.lang.PoolableThread;
import fr.c3t.util.pool.Pool;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class TaskProcessor {
	
	private static Logger logger = Logger.getLogger(TaskProcessor.class);
	
	/**
	 * Interval in ms between queue checks in flush.
	 */
	private static final int FLUSH_CHECK_PERIOD = 100;
	
	private static final int DEFAULT_INACTIVITY_TIMEOUT = 60000;
	/**
	 * Tasks running at least this many ms are logged as long, and debug statistics are printed
	 * once accumulated task time passes it. Defaults to 10000 and can be overridden by the system
	 * property formed from this class name plus .longTaskDuration.
	 */
	private static final long LONG_TASK_DURATION = Long.getLong(TaskProcessor.class.getName() + ".longTaskDuration", 10000);
	
	private String name;
	protected TaskQueue taskQueue;
	private boolean alive = true;
	/**
	 * Current worker, or null when there is none; add creates it, and it is cleared by the worker
	 * when idle too long, by die, or when add finds a task timed out.
	 */
	private TaskProcessorRunnable runnable;
	private int priority = Thread.NORM_PRIORITY;
	private ThreadGroup threadGroup;
	/**
	 * Only values above zero limit the queue; -1 or 0 accept any number of tasks.
	 */
	private int maxQueueSize = -1;
	private Pool threadPool;
	private int inactivityTimeout = DEFAULT_INACTIVITY_TIMEOUT;
	/**
	 * Milliseconds one task may run before add replaces its worker; zero or less disables this.
	 */
	private long taskTimeout = -1;
	/**
	 * Incremented as each worker is created and decremented when one ends; it gives the
	 * thread-name suffix, so the first worker gets 0 and the bare name.
	 */
	private int threadNumber = -1;
	
	/**
	 * FIFO contract: add appends, removeFirst takes the oldest; the worker calls removeFirst only
	 * after isEmpty returned false.
	 */
	public static interface TaskQueue {
		boolean add(Runnable o);
		Runnable removeFirst();
		boolean isEmpty();
		int size();
		void clear();
	}
	
	public TaskProcessor() {
		this(null);
	}
	
	public TaskProcessor(String name) {
		this(name, new TaskQueue() {
			List<Runnable> list = new LinkedList<Runnable>();

			public boolean add(Runnable task) {
				return list.add(task);
			}

			public Runnable removeFirst() {
				return list.remove(0);
			}

			public boolean isEmpty() {
				return list.isEmpty();
			}

			public int size() {
				return list.size();
			}
			
			public void clear() {
				list.clear();
			}
		});
	}
	
	public TaskProcessor(String name, TaskQueue taskQueue) {
		this.name = name;
		this.taskQueue = taskQueue;
		// Captured here so workers created later, from whatever thread calls add, join the
		// creator's thread group.
		threadGroup = Thread.currentThread().getThreadGroup();
	}

	public void add(Runnable task) {
		synchronized (this) {
			if (!alive) {
				return;
			}
			// Tasks beyond the limit are dropped with a warning rather than blocking the caller.
			if (maxQueueSize > 0 && taskQueue.size() >= maxQueueSize) {
				logger.warn(logHeader() + "max queue size reached (" + maxQueueSize + "), ignoring new task...");
				return;
			}
		
			if (!taskQueue.add(task)) {
				// should never happen !!
				return;
			}
			// check returns false only when a task timeout is set and the running task has
			// exceeded it; that worker is told to stop so a fresh one takes the queue, including
			// the task just added.
			if (runnable != null && !runnable.check() /* NO MORE ALIVE !*/) {
				logger.warn(logHeader() + "task timeout reached, trying to stop thread and replacing it with a new one...");
				runnable.die();
				runnable = null;
			}
			// An existing worker may be waiting on this monitor for work, and notify wakes it;
			// otherwise the new worker's constructor starts its thread.
			if (runnable != null) {
				notify();
			} else {
				runnable = new TaskProcessorRunnable();
			}
		}
	}
	
	/**
	 * Irreversible: later add calls are ignored and queued tasks are discarded, while a task
	 * already running is only interrupted.
	 */
	public void die() {
		synchronized (this) {
			alive = false;
			taskQueue.clear();
			if (runnable != null) {
				runnable.die();
				runnable = null;
			}
		}
	}
	
	public boolean isAlive() {
		return alive;
	}
	
	public boolean isEmpty() {
		synchronized (this) {
			return taskQueue.isEmpty();
		}
	}
	
	/**
	 * Polls up to timeout/100 times, then checks once more: timeout 250 gives 2 polls plus a final
	 * check, and a timeout below 100 gives only the final check. True means the queue is empty,
	 * which can hold while the last removed task is still running.
	 */
	public boolean flush(long timeout) {
		long maxChecks = timeout / FLUSH_CHECK_PERIOD;
		for (int i = 0; i < maxChecks; i ++) {
			if (isEmpty()) {
				return true;
			}
			try {
				Thread.sleep(FLUSH_CHECK_PERIOD);
			} catch (InterruptedException ie) {
			}
		}
		return isEmpty();
	}
	
	/**
	 * The field is set first so a worker created later uses it too; a live worker is updated at
	 * once.
	 */
	public void setThreadPriority(int priority) {
		this.priority = priority;
		synchronized (this) {
			if (runnable != null) {
				runnable.setThreadPriority();
			}
		}
	}
	
	public void setThreadName(String name) {
		this.name = name;
		synchronized (this) {
			if (runnable != null) {
				runnable.setThreadName();
			}
		}
	}
	
	public String getThreadName() {
		return name;
	}
	
	public boolean runningInTaskProcessor() {
		return runnable != null && Thread.currentThread() == runnable.thread;
	}
	
	public int getMaxQueueSize() {
		return maxQueueSize;
	}
	
	public void setMaxQueueSize(int maxQueueSize) {
		this.maxQueueSize = maxQueueSize;
	}
	
	public long getTaskTimeout() {
		return taskTimeout;
	}
	
	public void setTaskTimeout(long taskTimeout) {
		this.taskTimeout = taskTimeout;
	}
	
	/**
	 * Override point for running each task; catching Throwable keeps a failing task from ending
	 * the worker loop.
	 */
	protected void doRunTask(Runnable task) {
		try {
			task.run();
		} catch (Throwable t) {
			// should never happen !!
			logger.error("cannot execute task " + task + " ?!", t);
		}
	}
	
	public void setThreadPool(Pool threadPool) {
		this.threadPool = threadPool;
	}
	
	public void setInactivityTimeout(int inactivityTimeout) {
		this.inactivityTimeout = inactivityTimeout;
	}
	
	/**
	 * One worker: owns a thread, loops taking tasks until stopped or idle, and exposes the current
	 * task's start time to check.
	 */
	private class TaskProcessorRunnable implements Runnable {
		
		private Thread thread;
		private boolean running = true;
		private int number = ++threadNumber;

		/**
		 * -1 between tasks; set before and reset after each task, and read by check from the
		 * thread calling add.
		 */
		private long beginningOfLastTask = -1;
		private Object lastTask;
		private boolean lastTaskLogged;
		
		/**
		 * Takes a thread from the pool when one is set; if there is no pool, or the pool throws or
		 * returns null, a new thread in the captured group runs this. A PoolableThread is handed
		 * this runnable instead of being started here.
		 */
		public TaskProcessorRunnable() {
			try {
				if (threadPool != null) {
					thread = (Thread) threadPool.get();
				}
			} catch (Exception e) {
				logger.warn("cannot get thread in pool ?!", e);
			} finally {
				if (thread == null) {
					thread = new Thread(threadGroup, this);
				}
			}

			setThreadPriority();
			setThreadName();
			
			if (thread instanceof PoolableThread) {
				((PoolableThread) thread).setRunnable(this);
			} else {
				thread.start();
			}
		}
		
		public void run() {
			if (logger.isTraceEnabled()) {
				logger.trace("thread started");
			}

			// -1 means no long task is being tracked; after a long task it holds the queue size at
			// that moment and counts down as those tasks are taken.
			int pendingTasks = -1;
			int calledTasks = 0;
			long tasksTotalDuration = 0;
			long tasksMaxDuration = Long.MIN_VALUE;
			long tasksMinDuration = Long.MAX_VALUE;
			long beginningOfLongTask = -1;
				
			while (true) {
				Runnable task = null;
				
				synchronized (TaskProcessor.this) {
					
					if (!running) {
						break;
					}
					
					// The task is removed under the monitor and run outside it, so add and die are
					// not blocked while it runs.
					if (!taskQueue.isEmpty()) {
						task = taskQueue.removeFirst();
					} else {
						try {
							// Returns when add or die notifies, or after inactivityTimeout ms.
							TaskProcessor.this.wait(inactivityTimeout);
						} catch (InterruptedException ie) {
							// this normally never occurs (hote que si, on peut avoir des InterruptException lorsque le thread est en IO, comme notamment dans le cas d'E/S sur socket !)
						}
						// still nothing to do after the inactivity timeout: let this thread end
						if (taskQueue.isEmpty()) {
							// Clearing runnable makes the next add create a new worker.
							runnable = null;
							thread = null;
							break;
						}
					}
				}
				
				if (task != null) {
				
					beginningOfLastTask = System.currentTimeMillis();
					lastTask = task;
					lastTaskLogged = false;
					if (pendingTasks > 0) {
						pendingTasks --;
					}
					
					doRunTask(task);
					
					long duration = System.currentTimeMillis() - beginningOfLastTask;
					// With 3000 ms tasks and the default threshold, the fourth task brings the
					// total to 12000, so an average of 3000 and the min and max are logged and the
					// counters reset. A negative duration is left out.
					if (logger.isDebugEnabled() && duration >= 0) {
						tasksTotalDuration += duration;
						calledTasks ++;
						if (duration > tasksMaxDuration) {
							tasksMaxDuration = duration;
						}
						if (duration < tasksMinDuration) {
							tasksMinDuration = duration;
						}
						if (tasksTotalDuration > LONG_TASK_DURATION) {
							logger.debug(logHeader() + "average task duration is " + ((float) tasksTotalDuration / calledTasks) + " ms (" + tasksTotalDuration + "/" + calledTasks + "), min duration is " + tasksMinDuration + ", max duration is " + tasksMaxDuration);
							logger.debug(logHeader() + taskQueue.size() + " remaining tasks");
							tasksTotalDuration = 0;
							tasksMaxDuration = Long.MIN_VALUE;
							tasksMinDuration = Long.MAX_VALUE;
							calledTasks = 0;
						}
					}
					if (logger.isInfoEnabled()) {
						// Example: a long task ends with 3 queued, so pendingTasks becomes 3; the
						// next three tasks lower it to 2, 1, 0 before running, and if the third is
						// short the all-completed message is logged and tracking resets to -1.
						if (duration >= LONG_TASK_DURATION) {
							int remainingTasks = pendingTasks;
							synchronized (TaskProcessor.this) {
								pendingTasks = taskQueue.size();
							}
							logger.info("task completed after " + duration + " ms, task was " + task + ", " + pendingTasks + " pending tasks" + (remainingTasks > 0 ? ", " + remainingTasks + " pending tasks remaining from last long task" : ""));
							// Keeps the start of the first long task in a run, so the final
							// message tells when the backlog began.
							if (beginningOfLongTask == -1) {
								beginningOfLongTask = beginningOfLastTask;
							}
						} else {
							if (pendingTasks == 0) {
								logger.info("all tasks completed since long task started at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(beginningOfLongTask)));
								pendingTasks = -1;
								beginningOfLongTask = -1;
							}
						}
					}
					beginningOfLastTask = -1;
					lastTask = null;
					
					// Lets other threads run between tasks.
					Thread.yield();
				}
			}
			
			threadNumber --;
			
			if (logger.isTraceEnabled()) {
				logger.trace("thread stopped");
			}
		}
		
		private void setThreadPriority() {
			try {
				thread.setPriority(priority);
			} catch (Exception e) {
				logger.error("cannot change TaskProcessor thread priority ?!", e);
			}
		}
		
		/**
		 * Number 0 gives the bare name and number 2 gives name#2; nothing is set when name is
		 * null.
		 */
		private void setThreadName() {
			if (name != null) {
				try {
					if (number == 0) {
						thread.setName(name);
					} else {
						thread.setName(name + "#" + number);
					}
				} catch (Exception e) {
					logger.error("cannot change TaskProcessor thread name ?!", e);
				}
			}
		}
		
		/**
		 * notify wakes this worker if it is waiting, so it sees running false and leaves the loop;
		 * interrupt reaches a task blocked in a wait or in I/O.
		 */
		public void die() {
			synchronized (TaskProcessor.this) {
				running = false;
				TaskProcessor.this.notify();
				thread.interrupt();
				thread = null;
			}
		}
		
		/**
		 * Called by add under the monitor. Apart from logging, it returns false only when
		 * taskTimeout > 0, a task is running and it has run at least taskTimeout ms; taskTimeout
		 * 5000 with a task started 6000 ms ago gives false.
		 */
		public boolean check() {
			// Read once so the logging and the timeout test use the same start even if the task
			// ends meanwhile.
			long beginning = beginningOfLastTask;
			
			if (logger.isInfoEnabled()) {
			
				// Backlog is logged at 1000, 1500, 2000 and so on queued tasks.
				if (taskQueue.size() >= 1000 && (taskQueue.size() % 500 == 0)) {
					logger.info(logHeader() + taskQueue.size() + " elements in list.");
				}
				
				// A slow task's stack is logged once, then again whenever add finds the queue size
				// divisible by 100.
				if (!lastTaskLogged || (taskQueue.size() % 100 == 0)) {
					if (beginning > 0 && ((System.currentTimeMillis() - beginning) > LONG_TASK_DURATION)) {
						StringBuilder stringBuilder = new StringBuilder();
						try {							
							StackTraceElement[] trace = thread.getStackTrace();
							for (StackTraceElement stackTraceElement : trace) {
								stringBuilder.append("\n\tat " + stackTraceElement);
							}
						} catch (SecurityException se) {
							stringBuilder.append("unavailable");
						}
						
						logger.info(logHeader() + "last task started at " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(beginning)) + ", task is " + lastTask + ", stack is " + stringBuilder);
						lastTaskLogged = true;
					}
				}
			}
			
			if (taskTimeout <= 0 || beginning <= 0) {
				return true;
			}
			return (System.currentTimeMillis() - beginning) < taskTimeout;
		}
		
	}
	
	/**
	 * Prefix for log messages; an unset name appears as null.
	 */
	private String logHeader() {
		return "TaskProcessor " + name + " : ";
	}

}
