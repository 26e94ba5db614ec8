package fr.c3t.swing.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filtre de boîte de dialogue de sélection de fichiers acceptant les
 * répertoires et les fichiers d'une extension donnée.
 */
public class GenericFileFilter extends FileFilter {

	/** Filtre des fichiers CSV. */
	public static final FileFilter CSV_FILTER = new GenericFileFilter("Fichiers CSV (*.csv)", ".csv");

	/** Filtre des fichiers audio. */
	public static final FileFilter WAVE_FILTER = new GenericFileFilter("Fichiers audio (*.wav)", ".wav");

	/** Description du filtre. */
	private final String description;

	/** Extension acceptée, en minuscules, avec le point. */
	private final String extension;

	/**
	 * Crée un filtre.
	 * @param description description du filtre.
	 * @param extension extension acceptée, avec le point.
	 */
	public GenericFileFilter(String description, String extension) {
		this.description = description;
		this.extension = extension.toLowerCase();
	}

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
