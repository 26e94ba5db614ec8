/*
 * Client-side proxy for RemoteOutputStream. Every method forwards through the RemoteRef with the
 * matching interface Method, boxed arguments and a per-method hash, and none returns a value. The
 * Method objects are looked up once when the class initializes. Runtime exceptions and
 * IOExceptions, RemoteException among them, pass through unchanged, while any other checked
 * exception is wrapped in UnexpectedException.
 */
package fr.c3t.io.remote;

import java.io.IOException;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class RemoteOutputStreamImpl_Stub
    extends RemoteStub
    implements RemoteOutputStream, Remote
{
    /**
     * Fixed serialization version, so stub instances sent to clients deserialize against this
     * class.
     */
    private static final long serialVersionUID = 2;
    
    private static Method $method_close_0;
    private static Method $method_flush_1;
    private static Method $method_write_2;
    private static Method $method_write_3;
    static Class remoteOutputStreamClass;
    /**
     * Class for byte[], loaded by its JVM name "[B" only to look up the three-argument write.
     */
    static Class byteArrayClass;
    
    static {
	try {
	    $method_close_0 = (remoteOutputStreamClass != null ? remoteOutputStreamClass : (remoteOutputStreamClass = classForName("fr.c3t.io.remote.RemoteOutputStream"))).getMethod("close", new Class[] {});
	    $method_flush_1 = (remoteOutputStreamClass != null ? remoteOutputStreamClass : (remoteOutputStreamClass = classForName("fr.c3t.io.remote.RemoteOutputStream"))).getMethod("flush", new Class[] {});
	    $method_write_2 = (remoteOutputStreamClass != null ? remoteOutputStreamClass : (remoteOutputStreamClass = classForName("fr.c3t.io.remote.RemoteOutputStream"))).getMethod("write", new Class[] { Integer.TYPE });
	    // The parameter types byte[], int, int must match the interface exactly for getMethod to
	    // find this overload.
	    $method_write_3 = (remoteOutputStreamClass != null ? remoteOutputStreamClass : (remoteOutputStreamClass = classForName("fr.c3t.io.remote.RemoteOutputStream"))).getMethod("write", new Class[] { (byteArrayClass != null ? byteArrayClass : (byteArrayClass = classForName("[B"))), Integer.TYPE, Integer.TYPE });
	} catch (NoSuchMethodException e) {
	    // A missing interface method makes class initialization fail instead of leaving a stub
	    // with unset methods.
	    throw new NoSuchMethodError(
		"stub class initialization failed");
	}
    }
    
    // constructors
    public RemoteOutputStreamImpl_Stub(RemoteRef ref) {
	// RemoteStub stores the reference in its ref field, which each call below invokes through.
	super(ref);
    }
    
    // methods from remote interfaces
    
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
	    // This hash matches the one the input stream stub uses for close, since both interfaces
	    // declare close identically.
	    ref.invoke(this, $method_close_0, null, -4742752445160157748L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of flush()
    public void flush()
	throws IOException, RemoteException
    {
	try {
	    // flush carries no arguments, so a null array is passed.
	    ref.invoke(this, $method_flush_1, null, 5055409455670303531L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of write(int)
    public void write(int $param_int_1)
	throws IOException, RemoteException
    {
	try {
	    // The value travels as a boxed Integer, so the remote side receives the full int.
	    ref.invoke(this, $method_write_2, new Object[] { new Integer($param_int_1) }, 1985515759536595603L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
    
    // implementation of write(byte[], int, int)
    public void write(byte[] $param_arrayOfByte_1, int $param_int_2,
		      int $param_int_3)
	throws IOException, RemoteException
    {
	try {
	    // The whole array is sent, not just the slice from off to off+len, with offset and length
	    // boxed beside it.
	    ref.invoke(this, $method_write_3, new Object[] { $param_arrayOfByte_1, new Integer($param_int_2), new Integer($param_int_3) }, -6591990517308001897L);
	} catch (RuntimeException e) {
	    throw e;
	} catch (IOException e) {
	    throw e;
	} catch (Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

}
