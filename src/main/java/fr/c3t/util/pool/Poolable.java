/*
 * Lets a pooled object receive the pool that created it.
 */
package fr.c3t.util.pool;

public interface Poolable
{
	public void setPool(Pool pool);
}
