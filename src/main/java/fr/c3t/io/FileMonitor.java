package fr.c3t.io;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.apache.log4j.Logger;

import fr.c3t.util.DefaultTimer;

/**
 * Surveillance de fichiers : la date de modification de chaque fichier surveillé
 * est relue périodiquement (sur la minuterie {@link DefaultTimer}) et ses écouteurs
 * {@link FileChangeListener} sont prévenus quand elle change. Un fichier absent
 * est toléré (sa date vaut alors 0).
 */
public final class FileMonitor {

	/** Logger. */
	private static final Logger logger = Logger.getLogger(FileMonitor.class);

	/** Instance unique. */
	private static final FileMonitor instance = new FileMonitor();

	/** Tâches de surveillance par chemin puis par écouteur. */
	private final Map<String, Map<FileChangeListener, TimerTask>> tasks = new HashMap<String, Map<FileChangeListener, TimerTask>>();

	/**
	 * Constructeur privé : utiliser {@link #getInstance()}.
	 */
	private FileMonitor() {
		super();
	}

	/**
	 * Retourne l'instance unique.
	 * @return le moniteur de fichiers.
	 */
	public static FileMonitor getInstance() {
		return instance;
	}

	/**
	 * Surveille un fichier pour un écouteur.
	 * @param listener écouteur appelé avec le chemin et la nouvelle date de modification.
	 * @param path chemin du fichier.
	 * @param period période de vérification en millisecondes.
	 */
	public synchronized void addFileChangeListener(final FileChangeListener listener, final String path, long period) {
		removeFileChangeListener(listener, path);
		final File file = new File(path);
		TimerTask task = new TimerTask() {
			private long lastModified = file.lastModified();

			@Override
			public void run() {
				long modified = file.lastModified();
				if (modified != lastModified) {
					lastModified = modified;
					try {
						listener.fileChanged(path, modified);
					} catch (RuntimeException e) {
						logger.error("error while notifying change of " + path, e);
					}
				}
			}
		};
		Map<FileChangeListener, TimerTask> listeners = tasks.get(path);
		if (listeners == null) {
			listeners = new HashMap<FileChangeListener, TimerTask>();
			tasks.put(path, listeners);
		}
		listeners.put(listener, task);
		DefaultTimer.getInstance().schedule(task, period, period);
	}

	/**
	 * Arrête la surveillance d'un fichier pour un écouteur.
	 * @param listener écouteur enregistré.
	 * @param path chemin du fichier.
	 */
	public synchronized void removeFileChangeListener(FileChangeListener listener, String path) {
		Map<FileChangeListener, TimerTask> listeners = tasks.get(path);
		if (listeners != null) {
			TimerTask task = listeners.remove(listener);
			if (task != null) {
				task.cancel();
			}
			if (listeners.isEmpty()) {
				tasks.remove(path);
			}
		}
	}
}
