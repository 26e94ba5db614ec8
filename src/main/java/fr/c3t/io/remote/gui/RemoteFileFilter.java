/*
 * Decides which server entries a remote chooser accepts from a path and a directory flag, and
 * pairs that rule with a description for display. Two ready-made instances are provided, and
 * toFileFilter adapts any filter into a Swing FileFilter for local file choosers.
 */
package fr.c3t.io.remote.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public abstract class RemoteFileFilter {

    public static final RemoteFileFilter DIRECTORIES_ONLY = new RemoteFileFilter() {

        @Override
        public String getDescription() {
            return "Répertoire";
        }

        @Override
        public boolean accept(String filePathOnServer, boolean isDirectory) {
            return isDirectory;
        }

    };

    public static final RemoteFileFilter WAVE_FILTER = new RemoteFileFilter() {

        @Override
        public boolean accept(String filePathOnServer, boolean isDirectory) {
            // Directories always pass so the user can browse into them; the extension test ignores
            // case, so '/sons/Bip.WAV' becomes '/sons/bip.wav' and is accepted.
            return isDirectory || filePathOnServer.toLowerCase().endsWith(".wav");
        }

        @Override
        public String getDescription() {
            return "Fichiers audio (*.wav)";
        }

    };

    public abstract String getDescription();

    public abstract boolean accept(String filePathOnServer, boolean isDirectory);

    public FileFilter toFileFilter() {
        return new FileFilter() {

            @Override
            public boolean accept(File file) {
                // Local files are judged by the same rule, using their absolute path and directory
                // flag.
                return RemoteFileFilter.this.accept(file.getAbsolutePath(), file.isDirectory());
            }

            @Override
            public String getDescription() {
                return RemoteFileFilter.this.getDescription();
            }
        };
    }

}
