/*
 * Opens and saves WAV files on the local disk through one JFileChooser. Opening wraps the chosen
 * file in a FileProxy and passes it, with the listener, to the inherited loaded method. Saving
 * moves an existing file to the chosen place and notifies the listener only if the move succeeds.
 * Both block on a modal dialog and skip the listener when the user cancels.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;
import fr.c3t.io.FileUtil;
import fr.c3t.swing.filechooser.GenericFileFilter;
import fr.c3t.swing.filechooser.SoundPreview;

import java.io.File;

import javax.swing.JFileChooser;

public class LocalSoundFileHandler extends SoundFileHandler {
    private JFileChooser fileChooser;

    public LocalSoundFileHandler(SoundStudioPanel soundStudioPanel) {
        super(soundStudioPanel);
    }

    @Override
    protected void asyncOpen(FileLoadListener listener) {
        File file = showFileChooser(false);
        if(file != null)
            loaded(new FileProxy(file), listener);
    }

    @Override
    protected void asyncSave(File file, FileLoadListener listener) {
        File selectedFile = showFileChooser(true);
        if(selectedFile != null) {
            // The extension is adjusted before the move, so the file lands under the adjusted name
            // and the listener gets that name.
            selectedFile = ensureWavExtension(selectedFile);
            // Déplacer le fichier dans l'emplacement choisit.
            if(FileUtil.moveFile(file, selectedFile))
                listener.loaded(new FileProxy(selectedFile));
            else
                showErrorDialog("Impossible de déplacer le fichier " + file);
        }
    }

    /**
     * Permet à l'utilisateur de sélectionner un fichier pour ouverture/enregistrement.
     * @param save true pour enregistrer
     * @return le fichier sélectionné ou null si l'opération a été annulée
     */
    protected File showFileChooser(boolean save) {
        // Built once on first use and then reused, so the current directory carries over from one
        // dialog to the next.
        if(fileChooser == null) {// Initialisation
            fileChooser = new JFileChooser();
            fileChooser.setFileFilter(GenericFileFilter.WAVE_FILTER);
            // Turning off the accept-all filter leaves the WAVE filter as the only choice.
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setAccessory(new SoundPreview(fileChooser));
        }
        int res;
        if(save)
            res = fileChooser.showSaveDialog(soundStudioPanel);
        else
            res = fileChooser.showOpenDialog(soundStudioPanel);
        // Any result other than APPROVE_OPTION, cancel or error, gives null.
        return res == JFileChooser.APPROVE_OPTION ? fileChooser.getSelectedFile() : null;
    }
}
