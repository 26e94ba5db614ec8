package fr.c3t.component;

import fr.c3t.util.Context;
import fr.c3t.util.DefaultObjectFactory;

/**
 * A factory of components: builds the object by calling its constructor, then
 * initializes it (see {@link ComponentUtil#initialize(Object)}).
 */
public class DefaultComponentFactory extends DefaultObjectFactory {

	/** Context given at creation (may be <code>null</code>). */
	protected Context context;

	/**
	 * @param type the type of the created components
	 * @param paramTypes the constructor parameter types
	 * @param defaultArgs the arguments used by {@link #newInstance()}
	 * @param context a context (may be <code>null</code>)
	 * @throws NoSuchMethodException if the type has no such public constructor
	 */
	public DefaultComponentFactory(Class type, Class[] paramTypes, Object[] defaultArgs, Context context) throws NoSuchMethodException {
		super(type, paramTypes, defaultArgs);
		this.context = context;
	}

	/* (non-Javadoc)
	 * @see fr.c3t.util.DefaultObjectFactory#newInstance(java.lang.Object[])
	 */
	@Override
	public Object newInstance(Object[] args) throws Exception {
		Object object = super.newInstance(args);
		ComponentUtil.initialize(object);
		return object;
	}
}
