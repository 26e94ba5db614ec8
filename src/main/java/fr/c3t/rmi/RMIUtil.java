package fr.c3t.rmi;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.rmi.Remote;
import java.rmi.dgc.VMID;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * RMI helpers used by {@link RemoteRefWrapper} : virtual machine identifiers, cacheable methods and method hashes.
 */
public final class RMIUtil {

	private static Logger logger = Logger.getLogger(RMIUtil.class);

	/** the vmid of this virtual machine, as known by the RMI distributed garbage collector */
	private static final VMID LOCAL_VMID = findDgcVMID();

	/** vmid of the peer of the current remote call (client side) */
	private static final ThreadLocal<VMID> CURRENT_REMOTE_VMID = new ThreadLocal<VMID>();

	/** "serialize always" methods, by remote interface */
	private static final Map<Class<?>, Collection<MethodHolder>> SERIALIZE_ALWAYS_METHODS = new ConcurrentHashMap<Class<?>, Collection<MethodHolder>>();

	/**
	 * A remote method and its RMI method hash (the operation number passed to
	 * {@link java.rmi.server.RemoteRef#invoke(Remote, Method, Object[], long)}).
	 */
	public static class MethodHolder {
		public final long opnum;
		public final Method method;

		public MethodHolder(Method method) {
			this.method = method;
			this.opnum = computeMethodHash(method);
		}
	}

	private RMIUtil() {
	}

	/**
	 * @return the vmid the RMI distributed garbage collector uses for this virtual machine: the server records its
	 *         clients with it.
	 */
	public static VMID getLocalVMID() {
		return LOCAL_VMID;
	}

	private static VMID findDgcVMID() {
		try {
			Field field = Class.forName("sun.rmi.transport.DGCClient").getDeclaredField("vmid");
			field.setAccessible(true);
			return (VMID) field.get(null);
		} catch (Exception e) {
			logger.error("cannot get the vmid of the distributed garbage collector ?!", e);
			return new VMID();
		}
	}

	public static void setCurrentRemoteVMID(VMID vmid) {
		CURRENT_REMOTE_VMID.set(vmid);
	}

	/**
	 * @return the vmid of the peer of the current remote call, or null when unknown
	 */
	public static VMID getCurrentRemoteVMID() {
		return CURRENT_REMOTE_VMID.get();
	}

	/**
	 * @return true if the method is annotated with {@link RemoteCacheable}
	 */
	public static boolean isCacheable(Method method) {
		return method.isAnnotationPresent(RemoteCacheable.class);
	}

	/**
	 * Adds to the list the interfaces of the remote instance which extend {@link Remote}.
	 */
	@SuppressWarnings("unchecked")
	public static void getRemoteInterfaces(List<Class<Remote>> list, Remote impl) {
		for (Class<?> type = impl.getClass(); type != null; type = type.getSuperclass()) {
			for (Class<?> intf : type.getInterfaces()) {
				if (Remote.class.isAssignableFrom(intf) && !list.contains(intf)) {
					list.add((Class<Remote>) intf);
				}
			}
		}
	}

	/**
	 * @return the methods without parameter of the remote interface annotated with
	 *         {@link RemoteCacheable.Type#SERIALIZE_ALWAYS}
	 */
	public static Collection<MethodHolder> getSerializeAlwaysMethods(Class<Remote> remoteInterface) {
		Collection<MethodHolder> methods = SERIALIZE_ALWAYS_METHODS.get(remoteInterface);
		if (methods == null) {
			methods = new ArrayList<MethodHolder>();
			for (Method method : remoteInterface.getMethods()) {
				RemoteCacheable cacheable = method.getAnnotation(RemoteCacheable.class);
				if (cacheable != null && cacheable.value() == RemoteCacheable.Type.SERIALIZE_ALWAYS
						&& method.getParameterTypes().length == 0) {
					methods.add(new MethodHolder(method));
				}
			}
			methods = Collections.unmodifiableCollection(methods);
			SERIALIZE_ALWAYS_METHODS.put(remoteInterface, methods);
		}
		return methods;
	}

	/**
	 * Computes the RMI method hash: the first 8 bytes (little endian) of the SHA-1 digest of the method name and
	 * descriptor written as UTF.
	 */
	public static long computeMethodHash(Method method) {
		StringBuilder descriptor = new StringBuilder(method.getName()).append('(');
		for (Class<?> type : method.getParameterTypes()) {
			descriptor.append(getTypeDescriptor(type));
		}
		descriptor.append(')').append(getTypeDescriptor(method.getReturnType()));
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(descriptor.toString());
			out.flush();
			byte[] digest = MessageDigest.getInstance("SHA").digest(bytes.toByteArray());
			long hash = 0;
			for (int i = 0; i < Math.min(8, digest.length); i++) {
				hash += ((long) (digest[i] & 0xFF)) << (i * 8);
			}
			return hash;
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String getTypeDescriptor(Class<?> type) {
		if (type.isArray()) {
			return type.getName().replace('.', '/');
		}
		if (type.isPrimitive()) {
			return type == void.class ? "V" : Array.newInstance(type, 0).getClass().getName().substring(1);
		}
		return "L" + type.getName().replace('.', '/') + ";";
	}
}
