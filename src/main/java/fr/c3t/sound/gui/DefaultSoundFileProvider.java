/*
 * Supplies studio audio from one file held by a SoundFileChooser. The chooser's open button starts
 * the panel file handler's open; its callback puts the chosen proxy on the chooser and passes it
 * to setMessageFile. getStream and both metadata methods read that same chooser state.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;

public class DefaultSoundFileProvider extends SoundFileProvider {
    /**
     * Key for the chosen file in both metadata maps.
     */
    private static final String FILE_PROPERTY = "sfc.file";
    private SoundFileChooser soundFileChooser = new SoundFileChooser();
    
    DefaultSoundFileProvider(SoundStudioPanel soundStudioPanel) {
        super(soundStudioPanel);
        soundFileChooser.getOpenButton().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The callback runs only when the handler reports a loaded file; a cancelled
                // dialog leaves the chooser unchanged.
                DefaultSoundFileProvider.this.soundStudioPanel.getFileHandler().asyncOpen(new SoundFileHandler.FileLoadListener() {
                    public void loaded(FileProxy fileProxy) {
                        soundFileChooser.setFileProxy(fileProxy);
                        setMessageFile(soundFileChooser.getFileProxy());
                    }
                });
            }
        });
    }

    @Override
    public Component getComponent() {
        return soundFileChooser;
    }

    @Override
    public AudioInputStream getStream() throws Exception {
        return soundFileChooser.getStream();
    }

    @Override
    public void saveMetaData(Map<String, Object> metaData) {
        // With no file chosen, the key stays absent and a later loadMetaData returns false.
        if(soundFileChooser.getFileProxy() != null)
            metaData.put(FILE_PROPERTY, soundFileChooser.getFileProxy());
    }

    @Override
    public boolean loadMetaData(Map<String, String> metaData) {
        if(metaData.get(FILE_PROPERTY) != null) {
            // The handler decides whether the stored path becomes a local or a remote proxy.
            soundFileChooser.setFileProxy(soundStudioPanel.getFileHandler().resolveFileProxy(metaData.get(FILE_PROPERTY)));
            return true;
        }
        return false;
    }
}
