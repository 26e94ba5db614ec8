package fr.c3t.component;

import java.util.Map;

/**
 * A manager of named components.
 */
public interface BaseComponentManager {
	/**
	 * @param type a component type
	 * @return the component of this type
	 * @throws ComponentException if no such component exists
	 * @throws Exception if a problem occurred
	 */
	public Object lookup(Class type) throws ComponentException, Exception;

	/**
	 * @param name a component name
	 * @return the component of this name
	 * @throws ComponentException if no such component exists
	 * @throws Exception if a problem occurred
	 */
	public Component lookup(String name) throws ComponentException, Exception;

	/**
	 * @return the components by name
	 * @throws Exception if a problem occurred
	 */
	public Map lookupAll() throws Exception;
}
