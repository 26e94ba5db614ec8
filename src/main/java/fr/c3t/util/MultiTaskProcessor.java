package fr.c3t.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is a container for multiple <code>TaskProcessor</code>s. For example, tasks which have to be ordered
 * might have the same key (the SID of a session, e.g.), so that they can be registered using this key. Such a
 * container also de-allocates all of its threads when its method <code>dieAll()</code> is called.
 * <p>
 * This class is thread-safe.</p>
 *
 * @see TaskProcessor
 */
public class MultiTaskProcessor
{
    private String prefix;
    /**
     * Guarded by its own monitor. Each key owns one TaskProcessor until die or dieAll removes it.
     */
    private final Map<Object, TaskProcessor> taskProcessors = new HashMap<Object, TaskProcessor>();

    /**
     * Initializes an instance of this class.
     */
    public MultiTaskProcessor()
    {
        this(null);
    }

    /**
     * Initializes an instance of this class with the specified thread name prefix.
     *
     * @param prefix the thread prefix name
     */
    public MultiTaskProcessor(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Adds the specified <code>Runnable</code> to the internal task queue matching the specified key, creating
     * the queue if needed.
     *
     * @param key the task key
     * @param task the task to process
     */
    public void add(Object key, Runnable task)
    {
        TaskProcessor taskProcessor;

        // Lookup and creation share one lock, so concurrent adds with the same key get the same
        // processor and tasks for a key stay ordered.
        synchronized (taskProcessors)
        {
            taskProcessor = getTaskProcessor(key);

            if (taskProcessor == null)
            {
                // The thread name is prefix-key using the key's toString, or just the key when no
                // prefix is set.
                taskProcessor = new TaskProcessor((prefix != null ? prefix + "-" : "") + key);
                taskProcessors.put(key, taskProcessor);
            }
        }
        // The task is queued after the lock is released, so queuing does not hold up adds for
        // other keys.
        taskProcessor.add(task);
    }

    /**
     * Stops and removes the <code>TaskProcessor</code> matching this key. A new <code>TaskProcessor</code> is
     * created if the same key is used again in future calls to <code>add()</code>.
     *
     * @param key the <code>MultiTaskProcessor</code> key
     */
    public void die(Object key)
    {
        CheckArgument.nonNull(key, "key");

        synchronized (taskProcessors)
        {
            TaskProcessor taskProcessor = taskProcessors.remove(key);
            // The entry is removed first, so a later add for this key builds a new processor.
            if (taskProcessor != null)
                taskProcessor.die();
        }
    }

    /** 
     * Similar to <code>die()</code>, but stops and removes all internal <code>TaskProcessor</code>s.
     */
    public void dieAll()
    {
        synchronized (taskProcessors)
        {
            for (Iterator<TaskProcessor> iter = taskProcessors.values().iterator(); iter.hasNext(); )
                iter.next().die();
            taskProcessors.clear();
        }
    }

    /** 
     * Returns <code>true</code> if there is no more task to process in the internal task queue matching
     * the specified key.
     *
     * @param key the <code>MultiTaskProcessor</code> key
     * @return <code>true</code> if there is no more task to process in the internal task queue
     */
    public boolean isEmpty(Object key)
    {
        TaskProcessor taskProcessor = getTaskProcessor(key);
        // A key with no processor counts as empty; flush likewise returns true at once for it.
        return taskProcessor == null || taskProcessor.isEmpty();
    }

    /** 
     * Waits until the task queue matching the specified key becomes empty or until the specified number of
     * milliseconds elapsed ; returns <code>true</code> if the task queue was flushed within the allowed time
     * period or if there is no task queue for this key.
     *
     * @param key the <code>MultiTaskProcessor</code> key
     * @param timeout the maximum timeout value
     * @return <code>true</code> if the task queue were flushed within the allowed time period
     */
    public boolean flush(Object key, long timeout)
    {
        TaskProcessor taskProcessor = getTaskProcessor(key);
        return taskProcessor != null? taskProcessor.flush(timeout): true;
    }

    /** 
     * Changes the thread priority of the <code>TaskProcessor</code> matching the specified key, if any.
     *
     * @param key the <code>MultiTaskProcessor</code> key
     * @param threadPriority the thread priority (see Thread.MIN_PRIORITY and 
     * Thread.MAX_PRIORITY for the range of valid values for this attribute)
     */
    public void setThreadPriority(Object key, int threadPriority)
    {
        TaskProcessor taskProcessor = getTaskProcessor(key);
        if (taskProcessor != null)
            taskProcessor.setThreadPriority(threadPriority);
    }

    private TaskProcessor getTaskProcessor(Object key)
    {
        // Every keyed method checks its key for null, either here or directly in die.
        CheckArgument.nonNull(key, "key");
        synchronized (taskProcessors)
        {
            return taskProcessors.get(key);
        }
    }
}
