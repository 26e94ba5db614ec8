/*
 * Lends objects through get and takes them back through release, exposing the size limit and idle
 * and lent counts.
 */
package fr.c3t.util.pool;

public interface Pool
{
	public Object get() throws Exception;

	public void release(Object object);

	public void setMaxSize(int max);

	public int getMaxSize();

	public int getAvailableObjects();

	public int getUsedObjects();

	public boolean fullyUsed();
}
