/*
 * Forwards each call on the remote component manager interface across Java RMI. A static block
 * resolves the interface Method objects once, and each method packs its arguments into an Object
 * array and hands them, with that Method and a fixed long hash, to the RemoteRef given at
 * construction, then casts the reply back. The RemoteRef held by the RemoteStub superclass is the
 * only per-instance state.
 */
package fr.c3t.component;

import java.lang.reflect.Method;
import java.net.URL;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;
import java.util.Map;

public final class DefaultRemoteComponentManager_Stub extends RemoteStub implements RemoteComponentManager {
	private static final long serialVersionUID = 2;
	
	/**
	 * Resolved once at class load; the two lookup overloads are told apart only by parameter type,
	 * Class versus String.
	 */
	private static Method $method_loadAndRun_0;
	private static Method $method_lookup_1;
	private static Method $method_lookup_2;
	private static Method $method_lookupAll_3;
	private static Method $method_run_4;
	
	static {
		try {
			$method_loadAndRun_0 = fr.c3t.component.RemoteComponentManager.class.getMethod("loadAndRun", new java.lang.Class[] {java.net.URL[].class, java.lang.String.class, java.lang.Object[].class});
			$method_lookup_1 = fr.c3t.component.BaseComponentManager.class.getMethod("lookup", new java.lang.Class[] {java.lang.Class.class});
			$method_lookup_2 = fr.c3t.component.BaseComponentManager.class.getMethod("lookup", new java.lang.Class[] {java.lang.String.class});
			$method_lookupAll_3 = fr.c3t.component.BaseComponentManager.class.getMethod("lookupAll", new java.lang.Class[] {});
			$method_run_4 = fr.c3t.component.RemoteComponentManager.class.getMethod("run", new java.lang.Class[] {fr.c3t.component.DistantRunnable.class});
		} catch(NoSuchMethodException e) {
			// A missing interface method turns class initialization into an error, so no stub of
			// this class can be created.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
	
	public DefaultRemoteComponentManager_Stub(RemoteRef ref) {
		super(ref);
	}
	
	public Object loadAndRun(URL[] urls, String name, Object[] args) throws Exception {
		Object __result;
		// The long hash names the remote method to the server side and must stay paired with this
		// Method.
		__result = this.ref.invoke(this, $method_loadAndRun_0, new Object[] {urls, name, args}, 264903973889749994L);
		return ((Object) __result);
	}
	
	public Object lookup(Class type) throws ComponentException, Exception {
		Object __result;
		__result = this.ref.invoke(this, $method_lookup_1, new Object[] {type}, 4015664795851104244L);
		return ((Object) __result);
	}
	
	public Component lookup(String name) throws ComponentException, Exception {
		Component __result;
		__result = ((Component) this.ref.invoke(this, $method_lookup_2, new Object[] {name}, 2344526331461865556L));
		return ((Component) __result);
	}
	
	public Map lookupAll() throws Exception {
		Map __result;
		// Null rather than an empty array is passed because lookupAll takes no arguments.
		__result = ((Map) this.ref.invoke(this, $method_lookupAll_3, null, -2533724433940050324L));
		return ((Map) __result);
	}
	
	public Object run(DistantRunnable runnable) throws Exception {
		Object __result;
		__result = this.ref.invoke(this, $method_run_4, new Object[] {runnable}, 8378676765583119006L);
		return ((Object) __result);
	}
}
