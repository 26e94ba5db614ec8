package fr.c3t.net;

/**
 * Interface de surveillance de l'état des applications
 */
public interface ApplicationWatcherListener {
	/**
	 * Evénément de connexion de l'application 
	 * @param watchedApplication {@link WatchedApplication}
	 */	
	public void applicationConnected(WatchedApplication watchedApplication);
	
	/**
	 * Evénément d'application non jointe 
	 * @param watchedApplication {@link WatchedApplication}
	 */	
	public void applicationDown(WatchedApplication watchedApplication);
	
	/**
	 * Evénément de deconnexion de l'application
	 * @param watchedApplication {@link WatchedApplication}
	 */	
	public void applicationStopped(WatchedApplication watchedApplication);
}
