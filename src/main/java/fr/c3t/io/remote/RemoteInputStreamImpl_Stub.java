/*
 * Client-side proxy for RemoteInputStream. Each method passes the matching interface Method, its
 * boxed arguments and a per-method hash to the RemoteRef given at construction, then unboxes the
 * returned object. The Method objects are looked up once by reflection when the class initializes.
 * Runtime exceptions and IOExceptions, which include RemoteException, pass through unchanged. Any
 * other checked exception is wrapped in UnexpectedException, so callers see only the declared
 * exceptions plus unchecked ones.
 */
package fr.c3t.io.remote;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteInputStreamImpl_Stub
    extends RemoteStub
    implements RemoteInputStream, Remote
{
    /**
     * Fixed serialization version, so stub instances sent to clients deserialize against this
     * class.
     */
    private static final long serialVersionUID = 2;
    
    /**
     * Resolved once in the static initializer and reused by every call.
     */
    private static Method $method_available_0;
    private static Method $method_close_1;
    private static Method $method_read_2;
    private static Method $method_read_3;
    private static Method $method_skip_4;
    /**
     * Set on first use inside the initializer, so the interface is loaded by name only once.
     */
    static Class remoteInputStreamClass;
    
    static {
	try {
	    $method_available_0 = (remoteInputStreamClass != null ? remoteInputStreamClass : (remoteInputStreamClass = classForName("fr.c3t.io.remote.RemoteInputStream"))).getMethod("available", new Class[] {});
	    $method_close_1 = (remoteInputStreamClass != null ? remoteInputStreamClass : (remoteInputStreamClass = classForName("fr.c3t.io.remote.RemoteInputStream"))).getMethod("close", new Class[] {});
	    $method_read_2 = (remoteInputStreamClass != null ? remoteInputStreamClass : (remoteInputStreamClass = classForName("fr.c3t.io.remote.RemoteInputStream"))).getMethod("read", new Class[] {});
	    $method_read_3 = (remoteInputStreamClass != null ? remoteInputStreamClass : (remoteInputStreamClass = classForName("fr.c3t.io.remote.RemoteInputStream"))).getMethod("read", new Class[] { Integer.TYPE });
	    $method_skip_4 = (remoteInputStreamClass != null ? remoteInputStreamClass : (remoteInputStreamClass = classForName("fr.c3t.io.remote.RemoteInputStream"))).getMethod("skip", new Class[] { Long.TYPE });
	} catch (NoSuchMethodException e) {
	    // A missing interface method makes class initialization fail with an error instead of a
	    // checked exception.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public RemoteInputStreamImpl_Stub(RemoteRef ref) {
	// RemoteStub keeps the reference in its ref field, which every method below uses to invoke.
	super(ref);
    }
    
    // methods from remote interfaces
    
    // implementation of available()
    public int available()
	throws IOException, RemoteException
    {
	try {
	    // A null argument array stands for a call with no arguments; the long is the hash the
	    // remote side uses to identify the method.
	    Object $result = ref.invoke(this, $method_available_0, null, -2481797889266269180L);
	    // The int result arrives boxed as an Integer.
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    // Reached only by checked exceptions outside IOException's hierarchy, which the interface
	    // does not declare.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    /**
     * Turns a missing class into NoClassDefFoundError, so the static initializer needs no checked
     * handler.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
    
    
    // implementation of close()
    public void close()
	throws IOException, RemoteException
    {
	try {
	    // close returns nothing, so the invoke result is ignored.
	    ref.invoke(this, $method_close_1, null, -4742752445160157748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of read()
    public int read()
	throws IOException, RemoteException
    {
	try {
	    Object $result = ref.invoke(this, $method_read_2, null, 7185478378342678703L);
	    return ((Integer) $result).intValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of read(int)
    public byte[] read(int $param_int_1)
	throws IOException, RemoteException
    {
	try {
	    // The int argument is boxed so it can travel in the Object array.
	    Object $result = ref.invoke(this, $method_read_3, new Object[] { new Integer($param_int_1) }, -918606272172419861L);
	    // May be null, which the remote read(int) returns at end of stream or for a length of zero
	    // or less.
	    return ((byte[]) $result);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of skip(long)
    public long skip(long $param_long_1)
	throws IOException, RemoteException
    {
	try {
	    // skip's long result arrives boxed as a Long.
	    Object $result = ref.invoke(this, $method_skip_4, new Object[] { new Long($param_long_1) }, -6657565146902442675L);
	    return ((Long) $result).longValue();
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

}
