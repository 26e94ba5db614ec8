package fr.c3t.util;

import java.util.Timer;

/**
 * Minuterie partagée de l'application : un unique {@link Timer} démon, créé
 * au premier appel, pour les petites tâches périodiques. Une tâche ne doit pas
 * laisser échapper d'exception, qui arrêterait la minuterie pour tous.
 */
public final class DefaultTimer {

	/** Instance partagée. */
	private static Timer instance;

	/**
	 * Cette classe ne peut pas être instanciée.
	 */
	private DefaultTimer() {
		super();
	}

	/**
	 * Retourne la minuterie partagée.
	 * @return la minuterie démon partagée.
	 */
	public static synchronized Timer getInstance() {
		// The method is synchronized, so concurrent first calls create only one timer. The timer
		// is never cancelled.
		if (instance == null) {
			// The daemon thread does not keep the JVM alive once the other threads end.
			instance = new Timer("Default Timer", true);
		}
		return instance;
	}
}
