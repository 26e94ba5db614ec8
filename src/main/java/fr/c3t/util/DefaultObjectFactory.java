package fr.c3t.util;

import java.lang.reflect.Constructor;

/**
 * An {@link ObjectFactory} calling a public constructor of the created class.
 */
public class DefaultObjectFactory implements ObjectFactory {

	/** The created class. */
	protected Class createdClass;
	/** The constructor called. */
	protected Constructor constructor;
	/** The arguments used by {@link #newInstance()}. */
	protected Object[] defaultArgs;

	/**
	 * Creates a factory calling the no-argument constructor of <code>createdClass</code>.
	 * @param createdClass the created class
	 * @throws NoSuchMethodException if the class has no public no-argument constructor
	 */
	public DefaultObjectFactory(Class createdClass) throws NoSuchMethodException {
		// The empty parameter array selects the no-argument constructor. Null default arguments
		// are then accepted as "no arguments".
		this(createdClass, new Class[0], null);
	}

	/**
	 * Creates a factory calling the constructor of <code>createdClass</code> taking <code>paramTypes</code>.
	 * @param createdClass the created class
	 * @param paramTypes the constructor parameter types
	 * @param defaultArgs the arguments used by {@link #newInstance()} (may be <code>null</code>)
	 * @throws NoSuchMethodException if the class has no such public constructor
	 */
	public DefaultObjectFactory(Class createdClass, Class[] paramTypes, Object[] defaultArgs) throws NoSuchMethodException {
		this.createdClass = createdClass;
		// The constructor is looked up once, so a missing one fails here rather than on every
		// newInstance. Only public constructors are found.
		this.constructor = createdClass.getConstructor(paramTypes);
		this.defaultArgs = defaultArgs;
	}

	/* (non-Javadoc)
	 * @see fr.c3t.util.ObjectFactory#newInstance()
	 */
	public Object newInstance() throws Exception {
		// If defaultArgs is null or does not match the constructor's parameters, this fails with
		// IllegalArgumentException.
		return newInstance(defaultArgs);
	}

	/* (non-Javadoc)
	 * @see fr.c3t.util.ObjectFactory#newInstance(java.lang.Object[])
	 */
	public Object newInstance(Object[] args) throws Exception {
		// An exception thrown inside the constructor comes back wrapped in
		// InvocationTargetException.
		return constructor.newInstance(args);
	}

	/* (non-Javadoc)
	 * @see fr.c3t.util.ObjectFactory#getCreatedClass()
	 */
	public Class getCreatedClass() {
		return createdClass;
	}
}
