/*
 * Passes each statistic to the registered writers and then to the listeners, doing the work on the
 * task processor so that writeStat only queues it. start starts the writers. stop drains pending
 * tasks within a timeout, ends the processor, stops the writers and drops all listeners.
 */
package fr.c3t.statwriter;

import fr.c3t.component.ComponentUtil;
import fr.c3t.util.TaskProcessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.log4j.Logger;

public class DefaultStatWriter implements StatWriter
{
	private static Logger logger = Logger.getLogger(DefaultStatWriter.class);
	private TaskProcessor taskProcessor = new TaskProcessor("StatWriter Processor");

	private static final int TASK_PROCESSOR_FLUSH_TIMEOUT = 60000;

	private String name;
	private List<Writer> writers = new ArrayList<Writer>();
	private Set<StatWriterListener> listeners = new CopyOnWriteArraySet<StatWriterListener>();

	public DefaultStatWriter(String name)
	{
		this.name = name;
	}

	@Override
	public void start() throws Exception
	{
		// start writers
		for (Writer writer : writers)
		{
			ComponentUtil.start(writer);
		}
	}

	@Override
	public void stop() throws Exception
	{
		// Waits up to the timeout for queued statistics; if it expires, a warning is logged and
		// shutdown continues.
		if (!taskProcessor.flush(TASK_PROCESSOR_FLUSH_TIMEOUT))
		{
		    logger.warn("tasks are still pending in task processor " + taskProcessor.getThreadName() + ", stop it anyway...");
		}

		// kill task processor
		taskProcessor.die();

		// stop writers
		for (Writer writer : writers)
		{
			// Writers are stopped only after the processor has been flushed and told to die, so
			// flushed statistics reach writers that are still running.
			ComponentUtil.stop(writer);
		}
		listeners.clear();
	}

	@Override
	public String getName()
	{
	    return name;
	}

	@Override
	public void writeStat(final Map<String, Object> mapData) throws Exception
	{
		taskProcessor.add(new Runnable()
		{
			@Override
            public void run()
			{
				for (Writer writer : writers)
				{
					// Runs on the processor thread; the map is passed by reference, so later
					// changes by the caller can show up in what writers and listeners see.
					writer.write(mapData);
				}
				fireListeners(mapData);
			}
		});
	}

	@Override
	public void addWriter(Writer writer)
	{
		writers.add(writer);
	}

	@Override
	public List<Writer> getWriters()
	{
		// Returns the live list, so additions made through it affect the writers used by later
		// tasks.
		return writers;
	}

	@Override
	public void addListener(StatWriterListener listener)
	{
		if (listener != null)
		{
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(StatWriterListener listener)
	{
		listeners.remove(listener);
	}

	private void fireListeners(Map<String, Object> data)
	{
		StatWriterEvent event = new DefaultStatWriterEvent(this, data, StatWriterEvent.STAT_WRITTEN);
		// Each listener's exception is caught and logged so the remaining listeners still receive
		// the event.
		for (StatWriterListener listener : listeners)
		{
			try
			{
				listener.statWritten(event);
			}
			catch (Exception e)
			{
				logger.error("exception while firing listener ?!", e);
				logger.error("listener was " + listener);
				logger.error("event was " + event);
			}
		}
	}

}
