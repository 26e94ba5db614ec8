/*
 * Wraps the RemoteRef of an exported RMI object so that stub calls and stub serialization pass
 * through it, with an optional client-side result cache filled by the server. On the server,
 * export builds a wrapper and puts it into the stub's ref field by reflection. With the cache
 * enabled, it also replaces the Target's reference vector so it can track which VMs hold the
 * object. When the stub is serialized, writeExternal sends the wrapped ref, the owner VMID and,
 * for a client whose last write predates the last update, the results of the serialize-always
 * methods keyed by opnum. On the client, readExternal makes every wrapper equal to the same remote
 * ref share one cache map, and invoke answers cached opnums without a network call.
 * updated(Remote) stamps the update time and passes the referencing VMIDs to
 * RemoteUpdateHandlerImpl.
 */
package fr.c3t.rmi;

import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultDialog;
import fr.c3t.swing.JTablePanel;
import fr.c3t.swing.table.ObjectsTableModel;
import fr.c3t.swing.table.SumTableModelDecorator;
import fr.c3t.util.Counters;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.UnicastRemoteObject;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JButton;

import org.apache.log4j.Logger;

import sun.rmi.transport.ObjectTable;
import sun.rmi.transport.Target;

/**
 * Equality and hashing both come from the wrapped ref's remote equality, so a freshly deserialized
 * copy finds the registered wrapper for the same remote object in instances.
 */
public class RemoteRefWrapper implements RemoteRef {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(RemoteRefWrapper.class);

	/**
	 * Counts each client-side invocation that does not run locally, cache hits included.
	 */
	private static Counters<Method> callsCounters = new Counters<Method>();

	/**
	 * Counts only calls that went over the network, and only when the debug dialog is enabled.
	 */
	private static Counters<Method> rmiCallsCounters = new Counters<Method>();
	/**
	 * Sums call durations in milliseconds per method; the dialog divides this by rmiCallsCounters
	 * to get the average.
	 */
	private static Counters<Method> rmiCallsDurationCounters = new Counters<Method>();

	private static final boolean SHOW_DEBUG_DIALOG = Boolean
			.getBoolean(RemoteRefWrapper.class.getName() + ".showDebugDialog");

	/**
	 * A positive value adds that many milliseconds of sleep after each network call.
	 */
	private static final long SIMULATION_LATENCY = Long
			.getLong(RemoteRefWrapper.class.getName() + ".simulationLatency", 0);

	private static final boolean CACHE_ENABLED = Boolean.getBoolean(RemoteRefWrapper.class.getName() + ".enableCache");

	/**
	 * Used both as the initial lastUpdate and as the size marker in the stream meaning "keep your
	 * cache". Because lastUpdate starts at -1, no recorded write time is below it, so
	 * writeRequired returns false for a known client until the first updated() call.
	 */
	private static final int CACHE_UP_TO_DATE = -1;

	static {
		logger.info("cache is " + (CACHE_ENABLED ? "enabled" : "disabled"));
		if (SHOW_DEBUG_DIALOG) {
			showDebugDialog();
		}
	}

	/**
	 * Maps opnum to result; set only on client copies and shared by all equal wrappers there.
	 */
	private transient Map<Long, Object> cache;
	private transient RemoteRef remoteRef;

	/** vmid of the owner of the remote ref exported (on server side) */
	private transient VMID vmid = RMIUtil.getLocalVMID();

	/** is cache enabled ? */
	private transient boolean cacheEnabled;

	/**
	 * Server-side time of the last updated() call, compared against lastWritten entries.
	 */
	private transient long lastUpdate;

	/**
	 * Keys are held weakly and the value is a WeakReference, so the map does not keep its own key
	 * alive; a lookup with an equal wrapper returns the registered instance.
	 */
	private static Map<RemoteRefWrapper, WeakReference<RemoteRefWrapper>> instances = new WeakHashMap<RemoteRefWrapper, WeakReference<RemoteRefWrapper>>();

	/**
	 * Server-side lookup from implementation to wrapper for the static updated(Remote); filled
	 * only when the cache is enabled.
	 */
	private static Map<Remote, RemoteRefWrapper> implMap = new WeakHashMap<Remote, RemoteRefWrapper>();

	// server side only
	private transient WeakReference<Remote> implRef;
	/**
	 * Remote interfaces of the impl that declare at least one serialize-always method; an empty
	 * list when the cache is disabled.
	 */
	private transient List<Class<Remote>> cacheableRemoteInterfaces;

	/** references list on the wrapped instance (server side only) */
	private transient Set<VMID> references;

	/**
	 * For each client VMID, the time its cache content was last serialized; removeElement clears
	 * the entry when that VM drops its reference.
	 */
	private transient ConcurrentMap<VMID, Long> lastWritten;

	/**
	 * Needed for Externalizable deserialization, which builds the object empty and then calls
	 * readExternal.
	 */
	public RemoteRefWrapper() {
		lastUpdate = CACHE_UP_TO_DATE;
	}

	/**
	 * Server-side constructor: keeps only a weak reference to the impl, registers itself, and
	 * patches the stub so the wrapper is used from then on.
	 */
	public RemoteRefWrapper(RemoteObject remoteObject, Remote impl) throws RemoteException {
		this();
		remoteRef = remoteObject.getRef();
		implRef = new WeakReference<Remote>(impl);

		if (CACHE_ENABLED) {
			references = new CopyOnWriteArraySet<VMID>();
			lastWritten = new ConcurrentHashMap<VMID, Long>();

			cacheableRemoteInterfaces = new LinkedList<Class<Remote>>();
			RMIUtil.getRemoteInterfaces(cacheableRemoteInterfaces, impl);
			for (Iterator<Class<Remote>> iterator = cacheableRemoteInterfaces.iterator(); iterator.hasNext();) {
				Class<Remote> intf = iterator.next();
				// Interfaces with no serialize-always methods would add nothing to
				// buildServerCache, so they are dropped here.
				if (RMIUtil.getSerializeAlwaysMethods(intf).isEmpty()) {
					iterator.remove();
				}
			}

			// WeakHashMap is not thread-safe, so every access to implMap and instances is
			// synchronized on the map.
			synchronized (implMap) {
				implMap.put(impl, this);
			}
		} else {
			cacheableRemoteInterfaces = Collections.emptyList();
		}

		synchronized (instances) {
			instances.put(this, new WeakReference<RemoteRefWrapper>(this));
		}

		try {
			// if we use UnicastRemoteObject, we must patch
			// stub instance to use the wrapped remote ref
			// and be able to transmit this wrapper.
			Field field = RemoteObject.class.getDeclaredField("ref");
			if (!field.isAccessible()) {
				field.setAccessible(true);
			}
			// With the stub's ref replaced, stub calls go through invoke, and serializing the stub
			// writes this wrapper.
			field.set(remoteObject, this);

			if (CACHE_ENABLED) {
				// Any failure here, including the reflection, is logged, and export still returns
				// the wrapper.
				interceptReferences(ObjectTable.getTarget(impl));
			}
		} catch (Exception e) {
			logger.error("cannot patch stub instance ?!", e);
		}
	}

	@Override
	public String toString() {
		return "RemoteRefWrapper[" + remoteRef.toString() + "]";
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof RemoteRefWrapper && remoteRef.remoteEquals(((RemoteRefWrapper) obj).remoteRef);
	}

	@Override
	public int hashCode() {
		return remoteHashCode();
	}

	@Override
	public void done(RemoteCall call) throws RemoteException {
		remoteRef.done(call);
	}

	@Override
	public String getRefClass(ObjectOutput out) {
		// An empty class name makes RemoteObject serialization write this ref as a whole object,
		// so writeExternal and readExternal run.
		return "";
	}

	@Override
	public void invoke(RemoteCall call) throws Exception {
		remoteRef.invoke(call);
	}

	@Override
	public Object invoke(Remote obj, Method method, Object[] params, long opnum) throws Exception {

		// implRef is set only by the server constructor, so a non-null impl means the call is in
		// the exporting VM; the method runs directly and skips the counters and cache. The
		// InvocationTargetException is unwrapped so the caller sees the impl's own exception.
		Remote impl = getImpl();
		if (impl != null) {
			try {
				return method.invoke(impl, params);
			} catch (InvocationTargetException e) {
				if (e.getCause() instanceof Error) {
					throw (Error) e.getCause();
				}
				throw (Exception) e.getCause();
			}
		}

		synchronized (callsCounters) {
			callsCounters.increment(method);
		}

		// cacheEnabled comes from the stream, so it is true only on client copies whose server has
		// the cache on. containsKey is used so a cached null result is still a hit.
		if (cacheEnabled) {
			synchronized (cache) {
				if (cache.containsKey(opnum)) {
					return cache.get(opnum);
				}
			}
		}

		long now = System.currentTimeMillis();

		// The server VMID is current for the length of the call, and the finally block resets it
		// to null even when the call throws.
		RMIUtil.setCurrentRemoteVMID(vmid);
		try {
			Object result = remoteRef.invoke(obj, method, params, opnum);
			if (SIMULATION_LATENCY > 0) {
				try {
					Thread.sleep(SIMULATION_LATENCY);
				} catch (InterruptedException e) {
				}
			}
			if (SHOW_DEBUG_DIALOG) {
				synchronized (rmiCallsCounters) {
					rmiCallsCounters.increment(method);
					// Elapsed milliseconds are narrowed to int before being added.
					rmiCallsDurationCounters.add(method, (int) (System.currentTimeMillis() - now));
				}
			}
			// Only results of methods RMIUtil marks as cacheable are stored, under their opnum.
			if (cacheEnabled && RMIUtil.isCacheable(method)) {
				synchronized (cache) {
					cache.put(opnum, result);
				}
			}
			return result;

		} finally {
			RMIUtil.setCurrentRemoteVMID(null);
		}
	}

	@Override
	public RemoteCall newCall(RemoteObject obj, Operation[] op, int opnum, long hash) throws RemoteException {
		return remoteRef.newCall(obj, op, opnum, hash);
	}

	@Override
	public boolean remoteEquals(RemoteRef obj) {
		// Unwraps the other wrapper so the two underlying refs are compared directly.
		if (obj instanceof RemoteRefWrapper) {
			return remoteRef.remoteEquals(((RemoteRefWrapper) obj).remoteRef);
		}
		return remoteRef.remoteEquals(obj);
	}

	@Override
	public int remoteHashCode() {
		return remoteRef.remoteHashCode();
	}

	@Override
	public String remoteToString() {
		return "RemoteRefWrapper[" + remoteRef.remoteToString() + "]";
	}

	/**
	 * Stream layout: ref, VMID, cache flag, size n, then n pairs of (long opnum, object). n is -1
	 * for "unchanged" and 0 for none. readExternal reads in the same order.
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		// wrapped remote ref
		out.writeObject(remoteRef);

		// VMID
		out.writeObject(vmid);

		// cached enabled for this instance of RemoteRefWrapper ?
		out.writeBoolean(isOnServer() && CACHE_ENABLED);

		if (isOnServer() && CACHE_ENABLED) {
			// This local shadows the field: it is the VMID of the receiving side as recorded by
			// RMIUtil, not the owner's.
			VMID vmid = RMIUtil.getCurrentRemoteVMID();

			// is remote vmid requesting an update ?
			if (vmid == null || writeRequired(vmid)) {

				// The time is taken before the results are collected, so an update made during
				// collection in a later millisecond still counts as newer than this write.
				long writeTime = System.currentTimeMillis();

				// build cache content
				Map<Long, Object> serverCache = buildServerCache();

				// cache size
				out.writeInt(serverCache.size());

				for (Map.Entry<Long, Object> entry : serverCache.entrySet()) {
					out.writeLong(entry.getKey());
					out.writeObject(entry.getValue());
				}

				if (vmid != null) {
					// update last write for the client
					lastWritten.put(vmid, writeTime);
					if (logger.isTraceEnabled()) {
						logger.trace("vmid found for current write : " + vmid);
					}
				} else {
					logger.warn("cannot get vmid for current thread ?!");
				}
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("writing cache of " + getImpl() + " to vmid " + vmid + " is not required");
				}
				out.writeInt(CACHE_UP_TO_DATE);
			}

		} else {
			// Written for client-side serialization or when the cache is disabled; a reader with
			// the flag set then empties its cache.
			out.writeInt(0);
		}
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		remoteRef = (RemoteRef) in.readObject();
		vmid = (VMID) in.readObject();
		cacheEnabled = in.readBoolean();

		// A map is built only for a positive size; -1 and 0 both leave it null.
		int cacheSize = in.readInt();
		Map<Long, Object> map = null;
		if (cacheSize > 0) {
			map = new HashMap<Long, Object>();
			for (int i = 0; i < cacheSize; i++) {
				long opnum = in.readLong();
				Object object = in.readObject();
				map.put(opnum, object);
			}
		}

		// The first deserialized wrapper for a remote ref registers itself and creates the map.
		// Later copies, such as those returned as method results, reuse that map, so stubs
		// obtained earlier see the new values.
		if (!isOnServer()) {
			synchronized (instances) {
				WeakReference<RemoteRefWrapper> weakReference = instances.get(this);
				RemoteRefWrapper remoteRefWrapper = weakReference != null ? weakReference.get() : null;
				if (remoteRefWrapper == null) {
					// new instance, this is the first code
					// execution for this instance on the client side
					remoteRefWrapper = this;
					instances.put(this, new WeakReference<RemoteRefWrapper>(this));
					cache = new HashMap<Long, Object>();

				} else {
					// code is executed as a deserialized method result.
					// reuse the cache of the known instance to make sure these distinct
					// instances of RemoteRefWrapper share the same map.
					cache = remoteRefWrapper.cache;
				}

			}
			// Example: a size of 3 replaces the cache with the three received entries, 0 with the
			// flag set empties it, and -1 leaves it as it was.
			if (cacheSize != CACHE_UP_TO_DATE) {
				if (map != null) {
					synchronized (cache) {
						cache.clear();
						cache.putAll(map);
					}
				} else if (cacheEnabled) {
					synchronized (cache) {
						cache.clear();
					}
				}
			}

		} else if (cacheSize > 0) {
			logger.warn("received non empty cache size (" + cacheSize + ") for " + this + " on server side");
		}
	}

	/**
	 * On the server, a deserialized wrapper is replaced by the registered instance, which holds
	 * implRef. A stub sent back to its own VM therefore calls the impl directly through invoke.
	 */
	private Object readResolve() {
		if (isOnServer()) {
			synchronized (instances) {
				WeakReference<RemoteRefWrapper> weakReference = instances.get(this);
				RemoteRefWrapper remoteRefWrapper = weakReference != null ? weakReference.get() : null;
				if (remoteRefWrapper == null) {
					logger.warn("cannot find instance on server for " + this);
					return this;
				}
				return remoteRefWrapper;
			}
		} else {
			return this;
		}

	}

	/**
	 * Export the specified remote instance.
	 * 
	 * @param impl
	 *            the remote instance to export
	 * @return the wrapper of the exported remote ref, or null if the exported
	 *         object is not a RemoteObject
	 * @throws RemoteException
	 */
	static RemoteRefWrapper export(Remote impl) throws RemoteException {
		// The update handler is created and bound at most once, on the first export with the cache
		// enabled.
		if (CACHE_ENABLED) {
			RemoteUpdateHandlerImpl.createInstance();
		}
		Remote remote;
		// A UnicastRemoteObject is already exported when it is constructed, so only its stub is
		// fetched; other objects are exported on an anonymous port (0).
		if (impl instanceof UnicastRemoteObject) {
			remote = RemoteObject.toStub(impl);
		} else {
			remote = UnicastRemoteObject.exportObject(impl, 0);
		}

		// For a dynamic-proxy stub, the invocation handler is the RemoteObject that holds the ref,
		// so it is the object patched.
		if (Proxy.isProxyClass(remote.getClass())) {
			Object invocationHandler = Proxy.getInvocationHandler(remote);
			if (invocationHandler instanceof Remote) {
				remote = (Remote) invocationHandler;
			}
		}

		if (!(remote instanceof RemoteObject)) {
			logger.warn("exported object is not an instance of RemoteObject : " + remote);
			return null;
		}

		return new RemoteRefWrapper((RemoteObject) remote, impl);
	}

	/**
	 * Meant to be called after the impl's state changes; does nothing when the cache is disabled
	 * or impl is null.
	 */
	static void updated(Remote impl) {
		if (CACHE_ENABLED && impl != null) {
			RemoteRefWrapper remoteRefWrapper;
			synchronized (implMap) {
				remoteRefWrapper = implMap.get(impl);
			}
			if (remoteRefWrapper != null) {
				remoteRefWrapper.updated();
			} else {
				logger.warn("cannot get RemoteRefWrapper for " + impl);
			}
		}
	}

	public RemoteRef getWrappedRef() {
		return remoteRef;
	}

	/**
	 * Build (server side) cache content for current wrapped instance. The method
	 * collects the results of the "serialize always" methods of the cacheable
	 * remote interfaces.
	 * 
	 * @return a map containing the result for cacheable methods.
	 */
	private Map<Long, Object> buildServerCache() {
		Map<Long, Object> serverCache = new HashMap<Long, Object>();
		for (Class<Remote> remoteInterface : cacheableRemoteInterfaces) {
			for (RMIUtil.MethodHolder methodHolder : RMIUtil.getSerializeAlwaysMethods(remoteInterface)) {
				try {
					// Each serialize-always method is called without arguments on the impl. If a
					// call fails, its opnum is left out, so the client makes a real call for it
					// instead.
					serverCache.put(methodHolder.opnum, methodHolder.method.invoke(implRef.get()));
				} catch (Exception e) {
					logger.error("cannot invoke method " + methodHolder.method + " ?!", e);
				}
			}
		}
		if (logger.isTraceEnabled() && !serverCache.isEmpty()) {
			logger.trace("server cache is " + serverCache);
		}
		return serverCache;
	}

	/**
	 * Create a debug dialog.
	 */
	private static void showDebugDialog() {

		final ObjectsTableModel<Method> methodsTableModel = new ObjectsTableModel<Method>();
		methodsTableModel.setAutoInstall(true);
		methodsTableModel.addColumn(new ObjectsTableModel.Column<Method>("Méthode") {

			@Override
			public Object getValue(Method object) throws Exception {
				return object.getDeclaringClass().getName() + " : " + object.getName();
			}
		});
		methodsTableModel.addColumn(new ObjectsTableModel.Column<Method>("Appels", Integer.class, false, true) {
			@Override
			public Object getValue(Method object) throws Exception {
				return RemoteRefWrapper.callsCounters.getCount(object);
			}
		});
		methodsTableModel.addColumn(new ObjectsTableModel.Column<Method>("Appels RMI", Integer.class, false, true) {
			@Override
			public Object getValue(Method object) throws Exception {
				return RemoteRefWrapper.rmiCallsCounters.getCount(object);
			}
		});
		methodsTableModel.addColumn(new ObjectsTableModel.Column<Method>("Durée moyenne", Integer.class, false, true) {
			@Override
			public Object getValue(Method object) throws Exception {
				int count = RemoteRefWrapper.rmiCallsCounters.getCount(object);
				// Integer average; for example, 3 calls totalling 100 ms show 33.
				return count != 0 ? RemoteRefWrapper.rmiCallsDurationCounters.getCount(object) / count : 0;
			}
		});
		methodsTableModel.addColumn(new ObjectsTableModel.Column<Method>("Durée cumulée", Integer.class, false, true) {
			@Override
			public Object getValue(Method object) throws Exception {
				return RemoteRefWrapper.rmiCallsDurationCounters.getCount(object);
			}
		});

		// The rows are a snapshot of the methods seen so far; "Actualiser" takes the snapshot
		// again.
		methodsTableModel.setObjects(callsCounters.getMap().keySet());

		JTablePanel methodsTablePanel = new JTablePanel();
		methodsTablePanel.setTableModel(new SumTableModelDecorator(methodsTableModel));

		methodsTableModel.setTable(methodsTablePanel.getTable());
		methodsTableModel.installColumns();

		DefaultDialog dialog = DefaultDialog.createDialog(null, "Appels RMI", false, methodsTablePanel, ButtonConstants.OK_BUTTON);
		dialog.getOkButton().setText("Fermer");
		dialog.getButtonPanel().add(new JButton("Actualiser") {

			@Override
			protected void fireActionPerformed(ActionEvent event) {
				methodsTableModel.setObjects(callsCounters.getMap().keySet());
				methodsTableModel.fireTableDataChanged();
				super.fireActionPerformed(event);
			}
		}, 0);
		dialog.getButtonPanel().add(new JButton("Remise à zéro") {

			@Override
			protected void fireActionPerformed(ActionEvent event) {
				// Clears all three counters together so the averages stay consistent.
				callsCounters.reset();
				rmiCallsCounters.reset();
				rmiCallsDurationCounters.reset();
				methodsTableModel.setObjects(callsCounters.getMap().keySet());
				methodsTableModel.fireTableDataChanged();
				super.fireActionPerformed(event);
			}
		}, 0);
		dialog.setSize(800, 600);
		dialog.setLocation(0, 0);
		dialog.setVisible(true);
	}

	/**
	 * This method replaces the sensitive vector (server side) 'refSet' with a
	 * new one which overrides addElement and removeElement.
	 * 
	 * @param target
	 *            the Target of the wrapped instance
	 * @throws Exception
	 */
	private void interceptReferences(Target target) throws Exception {
		// The replacement vector records every referencing VMID other than the owner's in
		// references. On removal it also drops the lastWritten entry, so a VM that refers again
		// later gets a full write.
		Field field = target.getClass().getDeclaredField("refSet");
		if (!field.isAccessible()) {
			field.setAccessible(true);
		}
		field.set(target, new Vector<VMID>() {
			@Override
			public void addElement(VMID sunVmid) {
				super.addElement(sunVmid);
				// The owner's own VMID is skipped so updates are never pushed back to it.
				if (!vmid.equals(sunVmid)) {
					if (logger.isTraceEnabled()) {
						logger.trace(implRef.get() + " is now referenced by " + sunVmid);
					}
					references.add(sunVmid);
				}
			};

			@Override
			public synchronized boolean removeElement(Object obj) {
				references.remove(obj);
				lastWritten.remove(obj);
				if (logger.isTraceEnabled()) {
					logger.trace(implRef.get() + " is no more referenced by " + obj);
				}
				return super.removeElement(obj);
			};
		});
	}

	/**
	 * Records the update time of the wrapped instance and notifies the
	 * referencing vmids.
	 * */
	private void updated() {
		// lastUpdate is set before notifying, so writeRequired already sees the new time when the
		// delayed push runs. The live set is passed, so the push uses the VMIDs present at that
		// moment.
		lastUpdate = System.currentTimeMillis();
		if (!references.isEmpty()) {
			if (logger.isTraceEnabled()) {
				logger.trace("updated " + implRef.get() + " : vmids are " + references);
			}
			RemoteUpdateHandlerImpl.getInstance().updated(this, references);
		}
	}

	/**
	 * If the specified RemoteUpdateListener has not been fired since the last
	 * update, new updates must and can trigger calls of its method 'updated'.
	 * 
	 * @param vmid
	 *            the vmid of the RemoteUpdateListener
	 * @return true if the vmid is not the local one and this wrapper's
	 *         lastUpdate date is after the last write to this vmid
	 */
	protected boolean writeRequired(VMID vmid) {
		// Example: with a last write at 1000 and lastUpdate at 1500 the result is true; after a
		// write at 1600 it is false until the next update. The owner's own VMID always yields
		// false.
		Long written = lastWritten.get(vmid);
		return !this.vmid.equals(vmid) && (written == null || written < lastUpdate);
	}

	/**
	 * Server side only
	 */
	protected Remote getImpl(){
		// Null on client copies, since deserialization never sets implRef.
		return implRef != null ? implRef.get() : null;
	}

	private boolean isOnServer() {
		// True in the exporting VM, whose VMID is the one written into the stream.
		return RMIUtil.getLocalVMID().equals(vmid);
	}
}
