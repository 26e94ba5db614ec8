/*
 * Forwards dispose() over Java RMI through the RemoteRef given to the constructor, using the
 * Disposable method resolved once at class load.
 */
package fr.c3t.component;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class DefaultRemoteDisposable_Stub extends RemoteStub implements RemoteDisposable, Remote {
	private static final long serialVersionUID = 2;
	
	private static Method $method_dispose_0;
	
	static {
		try {
			$method_dispose_0 = fr.c3t.component.Disposable.class.getMethod("dispose", new java.lang.Class[] {});
		} catch(NoSuchMethodException e) {
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}
	
	public DefaultRemoteDisposable_Stub(RemoteRef ref) {
		super(ref);
	}
	
	public void dispose() throws Exception {
		// No argument array is sent and the reply is ignored, since dispose takes nothing and
		// returns void.
		this.ref.invoke(this, $method_dispose_0, null, 1608810790517582623L);
	}
}
