package fr.c3t.util;

/**
 * A factory creating objects of a given type.
 */
public interface ObjectFactory
{
    /**
     * Creates an instance of the object this factory creates.
     * @return the newly created object
     * @throws Exception if a problem occurred
     */
    public Object newInstance() throws Exception;

    /**
     * Creates an instance of the object this factory creates, using the specified
     * constructor arguments.
     * @param args the constructor argument list
     * @return the newly created object
     * @throws Exception if a problem occurred
     */
    public Object newInstance(Object args[]) throws Exception;

    /**
     * Returns the Java type for the objects created by this factory.
     * @return the type
     */
    public Class getCreatedClass();
}
