/*
 * Opens and saves sound files through a MultipleFileChooser rooted at a RemoteFile; each selection
 * may be local or remote. A local selection is opened through loaded, or saved by moving the file.
 * A remote selection goes through a RemoteFileLoadingWorker: saving uploads the file, opening
 * downloads it into a temp file. In both cases done() calls get(), so the listener hears only of
 * transfers that ended without exception. resolveFileProxy falls back on the remote tree when the
 * inherited lookup finds nothing.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;
import fr.c3t.io.FileUtil;
import fr.c3t.io.remote.DownloadManager;
import fr.c3t.io.remote.LoadCancelledException;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.io.remote.UploadManager;
import fr.c3t.io.remote.gui.MultipleFileChooser;
import fr.c3t.io.remote.gui.RemoteFileFilter;
import fr.c3t.io.remote.gui.RemoteFileLoadingWorker;
import fr.c3t.swing.filechooser.SoundPreview;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class RemoteSoundFileHandler extends SoundFileHandler {
    private static Logger logger = Logger.getLogger(RemoteSoundFileHandler.class);
    /**
     * Root both of the chooser's tree and of the lookup in resolveFileProxy.
     */
    private RemoteFile root;
    private MultipleFileChooser multipleFileChooser = new MultipleFileChooser();

    public RemoteSoundFileHandler(SoundStudioPanel soundStudioPanel, RemoteFile root) {
        super(soundStudioPanel);
        this.root = root;
        multipleFileChooser.setFileFilter(RemoteFileFilter.WAVE_FILTER);
        multipleFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The preview is attached to the chooser's underlying JFileChooser.
        JFileChooser fileChooser = multipleFileChooser.getJFileChooser();
        fileChooser.setAccessory(new SoundPreview(fileChooser));
        multipleFileChooser.setRoot(root);
    }

    @Override
    protected void asyncSave(File file, FileLoadListener listener) {
        // Null when the dialog is cancelled, in which case nothing else happens.
        FileProxy selection = multipleFileChooser.showDialog(
                soundStudioPanel, "Enregistrer");
        if(selection != null) {
            // Adjusted before the local/remote test, so both branches use the adjusted name.
            selection = ensureWavExtension(selection);
            if(selection.isLocal()) {
                // Déplacer le fichier dans l'emplacement choisit.
                if(FileUtil.moveFile(file, selection.getFile()))
                    listener.loaded(selection);
                else
                    showErrorDialog("Impossible de déplacer le fichier " + file);
            } else {
                // selection is reassigned above, so a final copy is needed for the anonymous
                // worker to read it.
                final FileProxy finalSelection = selection;
                RemoteFileLoadingWorker remoteFileLoadingWorker = new RemoteFileLoadingWorker(
                        soundStudioPanel, new UploadManager(file, selection.getRemoteFile())) {
                    @Override
                    protected void done() {
                        // super.done runs first, before any notification.
                        super.done();
                        // notify when file transfer finished successfully
                        try {
                            get();
                            // get() rethrows a failed transfer as ExecutionException, so this line
                            // is reached only on success.
                            listener.loaded(finalSelection);
                        } catch (InterruptedException ex) {
                            // transfert non abouti, pas de notification
                        } catch (ExecutionException ex) {
                            // transfert non abouti, pas de notification
                        }
                    }
                };
                // The transfer runs in the background; this method returns before it ends.
                remoteFileLoadingWorker.execute();
                // TODO ajouter une coloration du champs servant à enregistrer pour signaler que le transfert a échoué
            }
        }
    }

    @Override
    protected void asyncOpen(final FileLoadListener listener) {
        FileProxy selection = multipleFileChooser.showDialog(soundStudioPanel, "Ouvrir");
        if(selection != null) {
            if(selection.isLocal())
                loaded(selection, listener);
            else {
                // The DownloadManager subclass makes its own temp file in load before delegating
                // to super.load.
                RemoteFileLoadingWorker remoteFileLoadingWorker = new RemoteFileLoadingWorker(
                        soundStudioPanel, new DownloadManager(selection.getRemoteFile(), null) {
                    @Override
                    public void load() throws IOException, LoadCancelledException {
                        // Spécialisation, permet de préciser le préfixe et le suffixe du fichier temporaire
                        String prefix = FileUtil.removeExtension(selection.getName());
                        // createTempFile rejects prefixes under three characters, so short ones
                        // are padded: "ab.wav" gives prefix "ab___" and suffix ".wav".
                        file = File.createTempFile(prefix.length() < 3 ? prefix + "___" : prefix, "."+FileUtil.getExtension(selection.getName()));
                        // The temp file is removed when the JVM exits normally.
                        file.deleteOnExit(); // Suppression automatique du fichier temporaire
                        selection.getRemoteFile().setTempFile(file);
                        super.load();
                    }
                }) {
                    @Override
                    protected void done() {
                        super.done();
                        // notify when file transfer finished successfully
                        try {
                            get();
                            // Qualified because the call sits inside the worker; it reaches the
                            // handler's inherited loaded.
                            RemoteSoundFileHandler.this.loaded(selection, listener);
                        } catch (InterruptedException ex) {
                            // transfert non abouti, pas de notification
                        } catch (ExecutionException ex) {
                            // transfert non abouti, pas de notification
                        }
                    }

                    @Override
                    public boolean confirmOverwrite(String currentFilePath) {
                        // The target is a temp file just created, so overwriting it needs no
                        // confirmation.
                        return true; // toujours écraser les fichiers temporaires
                    }
                };
                remoteFileLoadingWorker.execute();
            }
        }
    }

    @Override
    protected FileProxy resolveFileProxy(String filePath) {
        // The inherited lookup comes first; the remote tree is searched only when it gives null
        // and the path is not null, empty or whitespace.
        FileProxy fileProxy = super.resolveFileProxy(filePath);
        if (fileProxy == null && StringUtils.isNotBlank(filePath)) {
            RemoteFile remoteFile = root.getRemoteFile(filePath);
            if (remoteFile != null) {
                fileProxy = new FileProxy(remoteFile);
            }
        }
        // Still null when neither lookup finds the path.
        return fileProxy;
    }

}
