/*
 * Lends objects made by an ObjectFactory and takes them back. Idle objects sit in a list ordered
 * newest first, and lent objects are held as weak references. get reuses the newest idle object,
 * creates one while the total is under maxSize, or waits for release. release recycles an object
 * and puts it back at the head. A shared timer runs shrink to dispose of objects idle too long.
 * get, release and shrink change the lists while holding the pool's monitor, which get also waits
 * on.
 */
package fr.c3t.util.pool;

import fr.c3t.component.ComponentUtil;
import fr.c3t.component.Disposable;
import fr.c3t.component.Initializable;
import fr.c3t.util.ObjectFactory;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class DefaultPool implements Pool, Initializable, Disposable
{
	private static Logger logger = Logger.getLogger(DefaultPool.class);
	/**
	 * One daemon timer thread is shared by every pool, so it never keeps the JVM alive.
	 */
	private static Timer timer = new Timer("DefaultPool Shrinker Timer", true);

	/**
	 * LATENCY, one minute, is the idle age after which an object may be shrunk and the longest
	 * single wait in get. Half of it, 30 s, is both the first shrink delay and the shrink period.
	 */
	private static final long LATENCY = 1000 * 60;
	/**
	 * MAX_LATENCY, one hour, is the idle age at which even objects needed to keep minSize are
	 * disposed.
	 */
	private static final long MAX_LATENCY = 1000 * 60 * 60;

	private String name;
	private int minSize;
	private int maxSize;
	private LinkedList<PooledObject> objects = new LinkedList<PooledObject>();
	/**
	 * Lent objects are held weakly, so one that a caller drops without releasing can be collected.
	 * expungeStaleObjects then removes its record and frees a slot under maxSize.
	 */
	private List<UsedObject> usedObjects = new LinkedList<UsedObject>();

	private ObjectFactory objectFactory;

	private boolean preallocate;

	private PoolShrinker poolShrinker = new PoolShrinker();

	public DefaultPool(ObjectFactory objectFactory, String name) throws Exception
	{
		this(objectFactory, name, 0);
	}

	public DefaultPool(ObjectFactory objectFactory, String name, int minSize) throws Exception
	{
		this(objectFactory, name, minSize, Integer.MAX_VALUE);
	}

	public DefaultPool(ObjectFactory objectFactory, String name, int minSize, int maxSize) throws Exception
	{
		this(objectFactory, name, minSize, maxSize, false);
	}

	public DefaultPool(ObjectFactory objectFactory, String name, int minSize, int maxSize, boolean preallocate) throws Exception
	{
		// Requires a non-null factory and name and 0 <= minSize <= maxSize.
		if (objectFactory == null || name == null || minSize < 0 || maxSize < 0 || minSize > maxSize)
			throw new IllegalArgumentException();

		this.objectFactory = objectFactory;
		this.name = name;
		this.minSize = minSize;
		this.maxSize = maxSize;
		this.preallocate = preallocate;

		String createdObjectsClassName = this.objectFactory.getCreatedClass().getName();
		int index = createdObjectsClassName.lastIndexOf('.');
		if (index != -1)
			createdObjectsClassName = createdObjectsClassName.substring(index + 1);

		if (logger.isInfoEnabled())
			logger.info(this.name + " : objects are " + createdObjectsClassName + ", min size is " + this.minSize + ", max size is " + this.maxSize + ", preallocate is " + this.preallocate);

		// Preallocation and timer scheduling happen here, so initialize must not be called again:
		// scheduling the same TimerTask twice throws IllegalStateException.
		initialize();
	}

	@Override
	public String toString()
	{
		return name;
	}

	public void initialize() throws Exception
	{
		if (preallocate)
			for (int i = 0; i < minSize; i++)
				newPooledObject();

		timer.schedule(poolShrinker, LATENCY / 2, LATENCY / 2);
	}

	public Object get() throws Exception
	{
		if (logger.isDebugEnabled())
			logger.debug(name + " : getting new object in pool...");

		PooledObject pooledObject;

		long firstRequest = System.currentTimeMillis();
		boolean firstLoop = true;

		synchronized (this)
		{
			do
			{
				pooledObject = objects.pollFirst();
				if (pooledObject != null)
				{
					// Objects failing validateObject are disposed and the loop polls again, so one
					// call may discard several.
					if (!validateObject(pooledObject.object))
					{
						disposePooledObject(pooledObject.object);
						if (logger.isDebugEnabled())
							logger.debug(name + " : invalid object removed, used = " + getUsedObjects() + ", available = " + getAvailableObjects());

						continue;
					}

					UsedObject usedObject = new UsedObject(pooledObject.object);
					usedObjects.add(usedObject);
					// Warns when getting the object took more than 10 s.
					if (usedObject.usedDate - firstRequest > 10 * 1000)
						logger.warn(name + " : got object after " + (System.currentTimeMillis() - firstRequest) + " ms...");

					if (logger.isDebugEnabled())
						logger.debug(name + " : got object " + pooledObject.object);

					return pooledObject.object;
				}

				boolean wait = true;

				// Dropping cleared weak records first can bring size() back under maxSize.
				expungeStaleObjects();

				if (size() < maxSize)
					try
					{
						newPooledObject();
						wait = false;
					}
					catch (Exception e)
					{
						// With nothing out on loan, no release can come, so the creation error is
						// thrown instead of waiting. Otherwise the caller waits.
						if (getUsedObjects() == 0)
							throw e;
						logger.warn("cannot create new pooled object ?!", e);
					}

				if (wait)
				{
					// Requests a collection so that objects dropped without release can be cleared
					// and expunged on a later pass.
					System.gc();
					if (firstLoop)
					{
						firstLoop = false;
						logger.warn(name + " : no object available, waiting...");
					}

					try
					{
						// Waits up to LATENCY for a notify from release, then loops again; an
						// interrupt also just re-enters the loop.
						wait(LATENCY);
					}
					catch (InterruptedException e)
					{

					}
				}
			}
			while (true);
		}
	}

	@SuppressWarnings("boxing")
	public void release(Object object)
	{
		if (logger.isDebugEnabled())
			logger.debug(name + " : object " + object + " returns in pool.");

		synchronized (this)
		{
			expungeStaleObjects();

			boolean found = false;
			for (Iterator<UsedObject> it = usedObjects.iterator(); it.hasNext();)
			{
				UsedObject usedObject = it.next();
				// Matches by equals against the weakly held objects. An object not found is still
				// added to the idle list after a warning.
				if (object.equals(usedObject.getObject()))
				{
					it.remove();
					found = true;
					break;
				}
			}
			if (!found)
				logger.warn(name + " : object " + object + " was not in used objects list ?!");

			try
			{
				// If recycling fails, the object is disposed instead of being pooled.
				ComponentUtil.recycle(object);
			}
			catch (Exception e)
			{
				logger.error("cannot recycle object " + object + " ?!", e);
				disposePooledObject(object);
				return;
			}

			objects.addFirst(new PooledObject(object));

			// Wakes one thread waiting in get, matching the single object just returned.
			notify();
		}
	}

	public void setMaxSize(int maxSize)
	{
		if (maxSize > minSize)
			this.maxSize = maxSize;
	}

	public int getMaxSize()
	{
		return maxSize;
	}

	public int getAvailableObjects()
	{
		return objects.size();
	}

	public int getUsedObjects()
	{
		return usedObjects.size();
	}

	public boolean fullyUsed()
	{
		return usedObjects.size() >= maxSize;
	}

	public void dispose() throws Exception
	{
		// Only idle objects are disposed; lent objects stay with their holders. The shrink task is
		// then cancelled.
		for (PooledObject pooledObject : objects)
			disposePooledObject(pooledObject.object);

		objects.clear();

		poolShrinker.cancel();

		if (logger.isInfoEnabled())
			logger.info(name + " : pool disposed");
	}

	private int size()
	{
		int i;
		synchronized (this)
		{
			i = objects.size() + usedObjects.size();
		}
		return i;
	}

	/**
	 * Subclasses may override this to reject objects on get; the default accepts every object.
	 */
	protected boolean validateObject(Object object)
	{
		return true;
	}

	@SuppressWarnings("boxing")
	private Object newPooledObject() throws Exception
	{
		Object object = objectFactory.newInstance();
		if (object instanceof Poolable)
			((Poolable) object).setPool(this);

		synchronized (this)
		{
			objects.addFirst(new PooledObject(object));
		}

		if (logger.isDebugEnabled())
			logger.debug(name + " : object added, used = " + getUsedObjects() + ", available = " + getAvailableObjects());

		return object;
	}

	protected void disposePooledObject(Object object)
	{
		try
		{
			ComponentUtil.dispose(object);
		}
		catch (Exception e)
		{
			logger.error("cannot dispose object " + object + " ?!", e);
		}
	}

	private static class PooledObject
	{
		private Object object;
		/**
		 * Set when the object enters the idle list, at creation or release; shrink measures idle
		 * age from it.
		 */
		private long timeStamp;

		private PooledObject(Object object)
		{
			timeStamp = System.currentTimeMillis();
			this.object = object;
		}

		public boolean equals(Object obj)
		{
			return (obj instanceof PooledObject) && object.equals(((PooledObject) obj).object);
		}

		public int hashCode()
		{
			return object.hashCode();
		}

	}

	private static class UsedObject
	{
		private WeakReference<Object> reference;
		private long usedDate;

		private UsedObject(Object object)
		{
			usedDate = System.currentTimeMillis();
			reference = new WeakReference<Object>(object);
		}

		public boolean equals(Object obj)
		{
			return (obj instanceof UsedObject) && reference.equals(((UsedObject) obj).reference);
		}

		public int hashCode()
		{
			return reference.hashCode();
		}

		public Object getObject()
		{
			return reference.get();
		}

		public boolean cleared()
		{
			return getObject() == null;
		}

	}

	private void expungeStaleObjects()
	{
		for (Iterator<UsedObject> it = usedObjects.iterator(); it.hasNext();)
		{
			UsedObject usedObject = it.next();
			if (usedObject.cleared())
			{
				logger.warn("a used object has been finalized, it was in use since " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(usedObject.usedDate)));
				it.remove();
			}
		}
	}

	@SuppressWarnings("boxing")
	private void shrink()
	{
		synchronized (this)
		{
			expungeStaleObjects();

			if (!usedObjects.isEmpty())
			{
				// The first record is the oldest loan still open, so only it is checked for use
				// longer than LATENCY.
				UsedObject usedObject = usedObjects.get(0);
				if (System.currentTimeMillis() - usedObject.usedDate > LATENCY)
					logger.warn(name + " : object [" + usedObject.getObject() + "] is in use since " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date(usedObject.usedDate)));
			}

			if (objects.isEmpty())
				return;

			int removed = 0;

			long currentTime = System.currentTimeMillis();
			// Walks from the tail, which holds the oldest idle object, and stops at the first
			// object younger than LATENCY. Example with minSize 2, one lent object and three idle
			// ones over a minute old: size 4 drops the oldest, size 3 drops the next, and at size
			// 2 the last goes only if idle over an hour.
			for (ListIterator<PooledObject> lit = objects.listIterator(objects.size()); lit.hasPrevious();)
			{
				PooledObject pooledObject = lit.previous();
				if (currentTime - pooledObject.timeStamp > LATENCY)
				{
					if (size() > minSize)
					{
						lit.remove();
						disposePooledObject(pooledObject.object);
						++removed;
					}
					else if (currentTime - pooledObject.timeStamp > MAX_LATENCY)
					{
						lit.remove();
						disposePooledObject(pooledObject.object);
						++removed;
					}
					else
						break;
				}
				else
					break;
			}

			if (removed != 0 && logger.isDebugEnabled())
				logger.debug(name + " : " + removed + " objects removed, used = " + getUsedObjects() + ", available = " + getAvailableObjects());
		}
	}

	private class PoolShrinker extends TimerTask
	{

		@Override
		public void run()
		{
			shrink();
		}

	}

}
