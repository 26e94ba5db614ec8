package fr.c3t.util;

import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A <code>TaskProcessor</code> running its tasks by decreasing priority; tasks of the same
 * priority run in the order they were added.
 */
public class PriorityTaskProcessor extends TaskProcessor
{
    public static final int MIN_PRIORITY = 1;
    public static final int NORM_PRIORITY = 5;
    public static final int MAX_PRIORITY = 10;

    /**
     * Initializes an instance of this class.
     */
    public PriorityTaskProcessor()
    {
        this(null);
    }

    /**
     * Initializes an instance of this class with the specified name (see <code>Thread.Thread(String)</code>).
     *
     * @param threadName the thread name
     */
    public PriorityTaskProcessor(String threadName) {
        super(threadName, new TaskProcessor.TaskQueue() {
            // Order comes from PriorityTask.compareTo. Since ids are unique, no two tasks compare
            // equal, so the set drops none as a duplicate.
            SortedSet<PriorityTask> taskSet = new TreeSet<PriorityTask>();

            public boolean add(Runnable task) {
                if (task instanceof PriorityTask)
                    return taskSet.add((PriorityTask)task);
                // Plain Runnables are wrapped at NORM_PRIORITY.
                return taskSet.add(new PriorityTask(task, NORM_PRIORITY));
            }

            public Runnable removeFirst() {
                // TreeSet.first() throws NoSuchElementException on an empty set, so callers must
                // check isEmpty first.
                PriorityTask task = taskSet.first();
                taskSet.remove(task);
                return task;
            }

            public boolean isEmpty() {
                return taskSet.isEmpty();
            }

            public int size() {
                return taskSet.size();
            }

            public void clear() {
                taskSet.clear();
            }
        });
    }

    /**
     * Adds a <code>Runnable</code> to be executed using the specified priority.
     *
     * @param runnable the task to process
     * @param priority the task priority: values should be in the [MIN_PRIORITY, MAX_PRIORITY] interval,
     * high values indicate higher priority (values are not checked)
     */
    public void add(Runnable runnable, int priority)
    {
        super.add(new PriorityTask(runnable, priority));
    }

    private static class PriorityTask implements Comparable<PriorityTask>, Runnable {
        /**
         * Shared by all processors and changed only under the PriorityTask class lock.
         */
        private static int currentEntryId = Integer.MAX_VALUE;
        private Runnable task;
        private long priority;

        PriorityTask(Runnable task, int priority) {
            this.task = task;
            // high bits hold the priority, low bits a decreasing id so that earlier tasks sort first
            synchronized (PriorityTask.class) {
                // Example: at priority 5 the first task gets (5 << 32) + 2147483646 and the next
                // (5 << 32) + 2147483645, so the first has the larger key and runs first.
                this.priority = (((long)priority) << 32) + (--currentEntryId);
            }
        }

        public int compareTo(PriorityTask runnable) {
            // Descending order: the larger key sorts first.
            return priority > runnable.priority ? -1 : priority == runnable.priority ? 0 : 1;
        }

        public void run() {
            task.run();
        }
    }
}
