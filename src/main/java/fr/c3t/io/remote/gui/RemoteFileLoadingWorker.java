/*
 * Runs one upload or download off the event thread as a SwingWorker and shows its progress in a
 * ProgressMonitor. doInBackground reads the total size, creates the monitor, registers this worker
 * as the manager's listener and starts the load; the manager then reports progress and asks about
 * overwrites through the listener methods. done closes the monitor and shows an error dialog for
 * any failure other than a cancelled load. The static factories build the worker around a
 * DownloadManager or an UploadManager.
 */
package fr.c3t.io.remote.gui;

import fr.c3t.io.remote.AbstractLoadingManager;
import fr.c3t.io.remote.DownloadManager;
import fr.c3t.io.remote.LoadCancelledException;
import fr.c3t.io.remote.LoadingManagerListener;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.io.remote.UploadManager;
import fr.c3t.swing.SwingUtil;

import java.awt.Component;
import java.io.File;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.SwingWorker;

public class RemoteFileLoadingWorker extends SwingWorker<Void, Void> implements
LoadingManagerListener {

    private Component owner;
    private AbstractLoadingManager loadingManager;

    private ProgressMonitor progressMonitor;
    /**
     * Total size, read once before loading and used as the denominator for the percentage.
     */
    private long size;

    public RemoteFileLoadingWorker(Component owner, AbstractLoadingManager loadingManager) {
        this.owner = owner;
        this.loadingManager = loadingManager;
    }

    @Override
    protected Void doInBackground() throws Exception {
        // taille totale à transférer
        size = loadingManager.getSize();

        // création d'une barre de progression
        progressMonitor = new ProgressMonitor(
                owner,
                loadingManager instanceof UploadManager ? "Envoi en cours..."
                        : "Réception en cours...",
                        "",
                        0,
                        100);
        // With no decision delay the monitor decides at the first progress update, and pops up if
        // the transfer is predicted to take longer than one second.
        progressMonitor.setMillisToDecideToPopup(0);
        progressMonitor.setMillisToPopup(1000);

        // transfert du fichier
        loadingManager.setListener(this);
        loadingManager.load();
        return null;
    }

    @Override
    protected void done() {
        if (progressMonitor != null) {
            progressMonitor.close();
        }
        // get rethrows what doInBackground threw wrapped in an ExecutionException, while
        // cancellation and interruption end quietly.
        try {
            get();
        } catch (CancellationException e) {
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Throwable t = e.getCause();
            // si une exception a été lancée pendant le transfert (hors
            // annulation) alors on affiche un message
            if (!(t instanceof LoadCancelledException)) {
                SwingUtil.showErrorDialog(owner, t.getMessage());
            }
        }
    }

    /* Implémentation de LoadingManagerListener */

    @Override
    public void loadingProgress(long loadedSize, String currentFilePath) {
        // When the user presses the monitor's Cancel button and the worker itself was not
        // cancelled, the transfer is stopped through the manager instead of updating progress.
        if (!isCancelled() && progressMonitor.isCanceled()) {
            progressMonitor.close();
            loadingManager.cancel();
        } else {
            progressMonitor.setNote(currentFilePath);
            if (size > 0) {
                // Percentage of the total: 250 loaded out of 1000 gives 0.25, times 100 rounds to
                // 25; a size of zero skips this to avoid dividing by it.
                progressMonitor.setProgress(Math.round(loadedSize / (float)size * 100));
            }
        }
    }

    @Override
    public boolean confirmOverwrite(String currentFilePath) {
        int answer = JOptionPane.showConfirmDialog(
                owner,
                "Le fichier " + currentFilePath + " existe déjà.\n"
                        + "Voulez-vous le remplacer ?",
                        "Remplacer le fichier existant ?",
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE);
        // Yes allows the overwrite, No returns false for this file only, and Cancel also stops the
        // whole transfer; closing the dialog counts as No.
        if (answer == JOptionPane.CANCEL_OPTION) {
            loadingManager.cancel();
        }
        return answer == JOptionPane.YES_OPTION;
    }

    /* Méthodes permettant de récupérer le fichier distant et local */

    public File getLocalFile() {
        return loadingManager.getLocalFile();
    }

    public RemoteFile getRemoteFile() {
        return loadingManager.getRemoteFile();
    }

    /* Méthodes de création de RemoteFileLoadingWorker pour le téléchargement et l'envoi */

    public static RemoteFileLoadingWorker createDownloadWorker(Component owner, RemoteFile remoteFile, File destination) {
        return new RemoteFileLoadingWorker(owner, new DownloadManager(remoteFile, destination));
    }

    public static RemoteFileLoadingWorker createUploadWorker(Component owner, File file, RemoteFile remoteDirectory) {
        return new RemoteFileLoadingWorker(owner, new UploadManager(file, remoteDirectory));
    }

}
