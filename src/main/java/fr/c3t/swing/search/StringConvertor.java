/*
 * Lets a component supply the text that FindAction matches against, stored as its client property
 * under this interface's class.
 */
package fr.c3t.swing.search;

public interface StringConvertor {
	String toString(Object o);
}
