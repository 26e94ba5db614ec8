package fr.c3t.component;

/**
 * Thrown when a component cannot be found or handled by a component manager.
 */
public class ComponentException extends Exception {
	private static final long serialVersionUID = 1L;

}
