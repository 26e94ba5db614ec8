/*
 * A server-side singleton that pushes changed remote objects to registered client listeners, with
 * one queue and one worker per client VMID. createInstance binds it in the local registry, where
 * clients find it and register. RemoteRefWrapper.updated calls updated, which waits UPDATE_DELAY
 * ms on a daemon timer and then queues the wrapper for each listed VMID that has a listener. Each
 * ListenerHandler drains its queue on a pooled thread and calls the listener only when
 * writeRequired reports the client as stale. A worker ends after ten idle seconds or a failed
 * call, and a failed call also unregisters the listener.
 */
package fr.c3t.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

public class RemoteUpdateHandlerImpl implements RemoteUpdateHandler {

	private static Logger logger = Logger.getLogger(RemoteUpdateHandlerImpl.class);

	private static RemoteUpdateHandlerImpl instance;
	
	/**
	 * The property is read under the interface's name; the default is 1000 ms.
	 */
	private static final long UPDATE_DELAY = Long.getLong(RemoteUpdateHandler.class.getName()+".updateDelay", 1000);

	private ConcurrentMap<VMID, ListenerHandler> listeners;
	private ExecutorService threadPoolExecutor;
	private Timer timer;

	static {
		logger.info("update delay is "+UPDATE_DELAY+" ms");
	}
	
	public RemoteUpdateHandlerImpl() throws RemoteException {
		listeners = new ConcurrentHashMap<VMID, ListenerHandler>();
		threadPoolExecutor = Executors.newCachedThreadPool();
		timer = new Timer("RemoteUpdateHandler Timer", true);

		UnicastRemoteObject.exportObject(this,0);
	}

	@Override
	public void addListener(RemoteUpdateListener remoteListener, VMID vmid) {
		// Replaces any handler already registered for that VMID.
		listeners.put(vmid, new ListenerHandler(remoteListener, vmid));
	}

	@Override
	public void removeListener(VMID vmid) {
		listeners.remove(vmid);
	}

	static RemoteUpdateHandlerImpl createInstance() throws RemoteException {

		// The class-level lock ensures the instance is created and bound only once.
		synchronized (RemoteUpdateHandlerImpl.class) {
			if (instance == null) {
				instance = new RemoteUpdateHandlerImpl();
				// bind this instance to the local registry
				RegistryUtil.getLocalRegistry().rebind(RemoteUpdateHandler.class.getName(), instance);
			}
			return instance;
		}
	}

	static RemoteUpdateHandlerImpl getInstance() {
		return instance;
	}

	protected void updated(final RemoteRefWrapper remoteRefWrapper, final Collection<VMID> vmids) {
		if (remoteRefWrapper != null) {
			
			// this delay allows some other updates (if others exist) coming soon 
			// be pushed as one single update.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// VMIDs with no registered listener are skipped.
					for (VMID vmid : vmids) {
						ListenerHandler listenerHandler = listeners.get(vmid);
						if (listenerHandler != null) {
							listenerHandler.updated(remoteRefWrapper);
						}

					}
				}
			}, UPDATE_DELAY);
		}
	}

	private class ListenerHandler implements Runnable {

		private RemoteUpdateListener listener;
		private VMID vmid;

		private Deque<RemoteRefWrapper> updates;
		/**
		 * Guarded by the updates monitor; true while a worker owns the queue.
		 */
		private boolean running;

		private ListenerHandler(RemoteUpdateListener remoteListener, VMID vmid) {
			this.updates = new LinkedList<RemoteRefWrapper>();
			this.listener = remoteListener;
			this.vmid = vmid;
		}

		@Override
		public void run() {
			Thread thread = Thread.currentThread();
			String name = thread.getName();
			thread.setName("ListenerHandler " + vmid);
			try {
				doRun();
			} finally {
				thread.setName(name);
			}
		}

		private void doRun() {
			// This method must insure there won't be any miss of an update.
			// Updates iteration is synchronized.
			while (true) {

				RemoteRefWrapper remoteRefWrapper;
				synchronized (updates) {

					// Polling, the idle exit and the running flag in updated all use the same
					// lock. An update added just before the worker exits is therefore either taken
					// here or starts a new worker.
					remoteRefWrapper = updates.pollFirst();
					if (remoteRefWrapper == null) {

						// wait 10 seconds before exiting the thread if no update is coming
						try {
							updates.wait(10 * 1000);
						} catch (InterruptedException e) {
						}
						remoteRefWrapper = updates.pollFirst();
						if (remoteRefWrapper == null) {
							running = false;
							break;
						}
					}
				}

				// update the remote listener
				Remote remote = remoteRefWrapper.getImpl();
				// A wrapper whose impl is gone, or whose client is already up to date, is skipped.
				if (remote != null && remoteRefWrapper.writeRequired(vmid)) {

					if (logger.isTraceEnabled()) {
						logger.trace("writing " + remote + " to vmid " + vmid);
					}

					try {
						listener.updated(remote);
					} catch (RemoteException e) {
						logger.error("cannot fire listener " + listener + " ?!", e);
						// The failing listener is dropped and this worker stops.
						removeListener(vmid);
						break;
					}
				} else {
					if (logger.isTraceEnabled()) {
						logger.trace("writing " + remote + " to vmid " + vmid + " is not required");
					}
				}
			}
		}

		private void updated(RemoteRefWrapper remoteRefWrapper) {
			// first, add the wrapper to be written
			synchronized (updates) {
				updates.add(remoteRefWrapper);
				// Starts a worker only when none is active; otherwise it wakes the waiting one.
				if (!running) {
					running = true;
					// no thread is running for this listener, start one
					threadPoolExecutor.execute(this);
				} else {
					updates.notify();
				}
			}
		}
	}
}
