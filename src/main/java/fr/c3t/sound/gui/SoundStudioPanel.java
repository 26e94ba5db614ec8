/*
 * Builds the voice-message studio panel. The user picks a message from one of several tabbed
 * sources, picks a background music file, and sets the delay, volume, fades and length. Each
 * setting turns into a chain of wrapping audio streams that can be previewed separately or mixed.
 * All three play toggles share one SoundPlayer and one button group, so at most one preview runs
 * at a time. The player's stop callback clears the toggles. Saving writes the mix as a WAVE file
 * with the settings embedded as metadata and passes it to the current file handler. Reopening a
 * saved mix reads that metadata back to restore the tab and spinners.
 */
package fr.c3t.sound.gui;

import fr.c3t.icon.IconDatabase;
import fr.c3t.io.FileProxy;
import fr.c3t.io.StreamUtil;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.sound.DelayAudioInputStream;
import fr.c3t.sound.FadeAudioInputStream;
import fr.c3t.sound.MixingAudioInputStream;
import fr.c3t.sound.ShortenAudioInputStream;
import fr.c3t.sound.SoundPlayer;
import fr.c3t.sound.SoundUtil;
import fr.c3t.sound.TextToSpeechProvider;
import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultDialog;
import fr.c3t.swing.SwingUtil;
import fr.c3t.swingx.SwingXUtil;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTitledPanel;

public class SoundStudioPanel extends JPanel {
    private static Logger logger = Logger.getLogger(SoundStudioPanel.class);

    /**
     * Kept index-aligned with the tabs of tabbedPane, so the selected tab index picks the provider
     * in getMessageStream and getMetaData. setTextToSpeechProvider inserts at 0 in both places,
     * and addSoundFileProvider appends to both.
     */
    private List<SoundFileProvider> providers = new LinkedList<SoundFileProvider>();

    /**
     * One player is shared by the message, music and mixed previews. Starting one preview
     * therefore has to stop the others, which the button group handles.
     */
    private SoundPlayer soundPlayer = new SoundPlayer();

    /**
     * Stays null until showDialog runs. setMixedFileName checks for this before changing the
     * window title.
     */
    private DefaultDialog dialog;
    private String title;

    /**
     * Starts as a local-file handler. setFileHandler and setRemoteFileRoot can replace it, but
     * neither lets it become null.
     */
    private SoundFileHandler fileHandler = new LocalSoundFileHandler(this);
    /**
     * Background music chosen by the user or restored from metadata. While it is null,
     * getMusicStream returns null and the mix is the message alone.
     */
    private FileProxy musicFile;

    private JLabel label_1;
    private JLabel messageDurationLabel;
    private JLabel label_3;
    private JSpinner delaySpinner;
    private JLabel label_4;
    private JLabel label_5;
    private JTextField musicTextField;
    private JButton musicButton;
    private JLabel label_6;
    private JLabel musicDurationLabel;
    private JLabel label_2;
    private JSpinner musicDurationSpinner;
    private JLabel label_7;
    private JLabel label_8;
    private JSpinner fadeInSpinner;
    private JLabel label_9;
    private JSpinner fadeOutSpinner;
    private JLabel label_10;
    private JLabel label_11;
    private JSpinner musicVolumeSpinner;
    private JLabel label_12;
    private JLabel label_13;
    private JTabbedPane tabbedPane;
    private JToggleButton playMixedButton;
    private JButton saveButton;
    private JToggleButton playMessageButton;
    private JToggleButton playMusicButton;
    
    /**
     * Holds the three play toggles so that selecting one deselects whichever was selected before.
     */
    private final MyButtonGroup buttonGroup = new MyButtonGroup();
    private JButton openButton;
    private JLabel label;
    private JSpinner messageVolumeSpinner;
    private JLabel label_14;
    private JXTitledPanel messageTitledPanel;
    private JXTitledPanel musicTitledPanel;
    private JXTitledPanel mixedTitledPanel;


    // button group allowing the selected button to be deselected again
    private class MyButtonGroup extends ButtonGroup {

		/**
		 * A standard ButtonGroup ignores a request to deselect its selected model, so a pressed
		 * toggle could never be released. Here such a request clears the whole selection instead.
		 * Clicking a playing toggle, or the player's stop callback, can then return every toggle
		 * to its unselected state. Any other request goes to the normal group logic.
		 */
		@Override
		public void setSelected(ButtonModel m, boolean b) {
			if (!b && isSelected(m)) {
				clearSelection();
			} else {
				super.setSelected(m, b);
			}
		}
    	
    }
    
    public SoundStudioPanel() {
        // Must run first: the buttons, spinners, labels and tabbedPane used below are all created
        // there.
        initComponents();
        
        // set icons
        playMessageButton.setIcon(IconDatabase.PLAY_16);
        // The selected icon shows a stop symbol while a toggle is down, that is, while its preview
        // is playing.
        playMessageButton.setSelectedIcon(IconDatabase.STOP_16);
        playMusicButton.setIcon(IconDatabase.PLAY_16);
        playMusicButton.setSelectedIcon(IconDatabase.STOP_16);
        playMixedButton.setIcon(IconDatabase.PLAY_16);
        playMixedButton.setSelectedIcon(IconDatabase.STOP_16);
        saveButton.setIcon(IconDatabase.SAVE_16);
        openButton.setIcon(IconDatabase.OPEN_16);
        
        // header title, description and icon
        this.putClientProperty("fr.c3t.swing.title", "Studio de création de messages vocaux");
        this.putClientProperty("fr.c3t.swing.description", "Choisissez ou créez un message puis mixez le avec la musique de fond voulue.");
        this.putClientProperty("fr.c3t.swing.icons",
                Arrays.asList(new ImageIcon[] { IconDatabase.SOUND_STUDIO_48 }));
        
        // revalidate and repaint when the panel is added
        this.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                SoundStudioPanel.this.revalidate();
                SoundStudioPanel.this.repaint();
            }

            public void ancestorMoved(AncestorEvent event) {}
            public void ancestorRemoved(AncestorEvent event) {}
        });
        
        // The right decorations are only icons on the title bars of the message and music
        // sections.
        messageTitledPanel.setRightDecoration(new JLabel(IconDatabase.USER_MESSAGE_24));
        musicTitledPanel.setRightDecoration(new JLabel(IconDatabase.MUSIC_GREEN_24));
        
        soundPlayer.setListener(new SoundPlayer.Listener() {
            public void playStarted() {}

            // Deselecting the selected model fires that toggle's item listener. Its playOrStop
            // method then takes the stop branch and restores the button's label once playback ends
            // on its own.
            public void playStopped() {
            	ButtonModel buttonModel = buttonGroup.getSelection();
            	if (buttonModel != null) {
            		buttonModel.setSelected(false);
            	}
            }
        });
        
        // The file-source tab is added at construction, so providers always holds at least one
        // entry. setMessageDuration(-1) shows "-" until a message is known.
        addSoundFileProvider("Source fichier", new DefaultSoundFileProvider(this), IconDatabase.FOLDER_MUSIC_16);
        setMessageDuration(-1);
    }

    /**
     * Wraps this panel in a headered dialog that has only an OK button, and keeps the title so
     * setMixedFileName can append the opened or saved file name to it. Pressing OK stops any
     * running preview.
     */
    public void showDialog(Component parent, String title, boolean modal) {
        this.title = title;
        dialog = DefaultDialog.createDialog(parent, title, modal,
                SwingXUtil.encloseWithHeader(this), ButtonConstants.OK_BUTTON);
        dialog.getOkButton().addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		soundPlayer.stopPlaying();
        	}
        });
        // For a modal dialog this call blocks until the dialog is closed.
        dialog.setVisible(true);
    }

    /**
     * Puts the speech-synthesis source at tab 0 and provider slot 0 together, so the index
     * alignment of providers and tabs holds. The new tab is also selected. Each call adds another
     * tab.
     */
    public void setTextToSpeechProvider(TextToSpeechProvider textToSpeechProvider) {
        TTSSoundFileProvider provider = new TTSSoundFileProvider(this, textToSpeechProvider);
        tabbedPane.insertTab("Synthèse vocale", IconDatabase.TTS_16, provider.getComponent(), null, 0);
        tabbedPane.setSelectedIndex(0);
        providers.add(0, provider);
    }

    /**
     * Appends at the end of both the tabs and the providers list, which keeps them aligned.
     */
    public void addSoundFileProvider(String tabTitle, SoundFileProvider provider, Icon tabIcon) {
        tabbedPane.addTab(tabTitle, tabIcon, provider.getComponent());
        providers.add(provider);
    }
    
    /**
     * A null root is ignored and the current handler stays. Any other root replaces it with a
     * remote handler.
     */
    public void setRemoteFileRoot(RemoteFile root) {
        if (root != null) {
            setFileHandler(new RemoteSoundFileHandler(this, root));
        }
    }
    
    /**
     * Null is ignored, so fileHandler is never null for the open, save and resolve calls.
     */
    public void setFileHandler(SoundFileHandler fileHandler) {
        if (fileHandler != null) {
            this.fileHandler = fileHandler;
        }
    }
    
    public SoundFileHandler getFileHandler() {
        return fileHandler;
    }
    
    private void setMusicFile(FileProxy fileProxy) {
        // A null proxy, for example from a cancelled open or an unresolved path, leaves the
        // current music and spinners untouched.
        if (fileProxy != null) {
        	musicFile = fileProxy;
            musicTextField.setText(fileProxy.toString());
            // This duration becomes the limit for the length and fade spinners. The length spinner
            // is also set to it, meaning "not shortened". For a 180-second file the maximum and
            // value both become 180. Lowering the value to 120 later makes getMusicStream cut the
            // music.
            int duration = SoundUtil.getDuration(fileProxy.getFile());
            musicDurationLabel.setText(duration + " seconde(s)");
            ((SpinnerNumberModel)musicDurationSpinner.getModel()).setMaximum(duration);
            ((SpinnerNumberModel)musicDurationSpinner.getModel()).setValue(duration);
            ((SpinnerNumberModel)fadeInSpinner.getModel()).setMaximum(duration);
            ((SpinnerNumberModel)fadeOutSpinner.getModel()).setMaximum(duration);
        }
    }
    
    private void openMusicFile() {
        // The open runs asynchronously and the listener updates the panel once a file is chosen. A
        // null result is absorbed by setMusicFile.
        fileHandler.asyncOpen(new SoundFileHandler.FileLoadListener() {
            public void loaded(FileProxy fileProxy) {
                setMusicFile(fileProxy);
            }
        });
    }
    
    private AudioInputStream getMessageStream() {
        // The provider behind the selected tab supplies the raw message. A new stream is built on
        // every call, so play and save each consume their own.
        SoundFileProvider provider = providers.get(tabbedPane.getSelectedIndex());
        AudioInputStream audioInputStream = null;
        try {
	        audioInputStream = provider.getStream();
	        if (audioInputStream != null) {
	            // The duration is measured on the raw stream, before the delay is added, so the
	            // label shows the message length alone.
	            setMessageDuration(SoundUtil.getDuration(audioInputStream));
	        	// apply attenuation
	        	float messageAttn = ((Number)messageVolumeSpinner.getValue()).intValue() / 100f;
	        	// Fade-in and fade-out of 0 mean this wrapper only scales the volume. A spinner
	        	// value of 80 becomes a factor of 0.8, and 150 becomes 1.5.
	        	audioInputStream = new FadeAudioInputStream(audioInputStream, 0, 0, messageAttn);
	        	// apply delay
		        int delay = ((Number)delaySpinner.getValue()).intValue();
		        if (delay > 0) {
		        	// The delay spinner holds seconds, multiplied by 1000 here, so 3 becomes 3000.
		        	// With 0 no wrapper is added.
		        	audioInputStream = new DelayAudioInputStream(audioInputStream, delay * 1000);
		        }
	        }
        } catch (Exception ex) {
        	// On any failure an error dialog is shown and the variable's current value is
        	// returned. That value is null only if getStream itself threw.
        	SwingUtil.showErrorDialog(this, "Impossible d'obtenir le message", ex.getMessage(), null);
        }
        return audioInputStream;
    }
    
    void setMessageFile(FileProxy fileProxy) {
        // A null proxy resets the label to "-".
        setMessageDuration(fileProxy != null ? SoundUtil.getDuration(fileProxy.getFile()) : -1);
    }
    
    private void setMessageDuration(int duration) {
        // Any negative duration, such as the -1 used before a message exists, is shown as "-".
        if (duration >= 0) {
            messageDurationLabel.setText(duration + " seconde(s)");
        } else {
            messageDurationLabel.setText("-");
        }
    }
    
    private AudioInputStream getMusicStream() {
        if (musicFile != null) {
        	// Opens a new stream from the file on each call. A file that cannot be opened has
        	// already produced an error dialog and yields null here.
        	AudioInputStream audioInputStream = getAudioInputStream(musicFile.getFile());
	        if (audioInputStream != null) {
	        	try {
	        		// apply duration if needed
	        		SpinnerNumberModel model = (SpinnerNumberModel)musicDurationSpinner.getModel(); 
	        		int expectedDuration = model.getNumber().intValue() * 1000;
	        		// The spinner's maximum is the file's full length, as set by setMusicFile.
	        		// Only a value below it cuts the stream, so 120 out of 180 seconds gives
	        		// ShortenAudioInputStream with 120000.
	        		if ( expectedDuration != ((Number)model.getMaximum()).intValue() * 1000) {
	        			audioInputStream = new ShortenAudioInputStream(audioInputStream, expectedDuration);
	        		}
	        		// apply volume and fades if needed
	                int fadeIn = ((Number)fadeInSpinner.getValue()).intValue();
	                int fadeOut = ((Number)fadeOutSpinner.getValue()).intValue();
	                float attn = ((Number)musicVolumeSpinner.getValue()).intValue() / 100f;
	                // Fades are in seconds and the volume is in percent, as for the message. The
	                // same wrapper applies both in one pass.
	                return new FadeAudioInputStream(audioInputStream, fadeIn, fadeOut, attn);
	        	} catch (IOException ex) {
	        		SwingUtil.showErrorDialog(this, "Impossible d'obtenir la musique", ex.getMessage(), null);
	        		// The opened stream is closed before returning null, so a failed setup does
	        		// not leave the file open.
	        		StreamUtil.close(audioInputStream);
	        		return null;
	        	}
	        }
        }
        return null;
    }
    
    private AudioInputStream getMixedStream() {
        // The music is built before the message. Both are built even if the other one fails.
        AudioInputStream music = getMusicStream();
        AudioInputStream message = getMessageStream();
        if (music != null) {
            if (message != null) {
                List<AudioInputStream> streams = new LinkedList<AudioInputStream>();
                streams.add(message);
                streams.add(music);
                // The message's audio format is used as the output format of the mix. Message then
                // music is the order the mixing stream receives. With only one stream available,
                // that stream is returned unmixed. With neither, the result is null.
                return new MixingAudioInputStream(message.getFormat(), streams);
            } else {
                return music;
            }
        } else {
            return message;
        }
    }

    private void playOrStopMessage() {
        // Item listeners fire on both selection and deselection, so the toggle's current state
        // decides between play and stop. Selecting another play toggle deselects this one through
        // the group. That runs this stop branch before the other preview starts.
        if ( playMessageButton.isSelected()) {
            if (soundPlayer.play(getMessageStream())) {
                playMessageButton.setText("Arrêter");
            } else {
                // When play fails, deselecting the toggle fires the listener again and runs the
                // stop branch below, which restores the label.
                playMessageButton.setSelected(false);
            }
        } else {
            soundPlayer.stopPlaying();
            playMessageButton.setText("Jouer le message");
        }
    }
    
    private void playOrStopMusic() {
        // Same play/stop cycle as the message toggle, driven by the music stream.
        if ( playMusicButton.isSelected() ) {
            if (soundPlayer.play(getMusicStream())) {
                playMusicButton.setText("Arrêter");
            } else {
                playMusicButton.setSelected(false);
            }
        } else {
            soundPlayer.stopPlaying();
            playMusicButton.setText("Jouer la musique");
        }
    }
    
    private void playOrStopMixed() {
        // Same play/stop cycle as the message toggle, driven by the freshly built mix.
        if ( playMixedButton.isSelected() ) {
            if (soundPlayer.play(getMixedStream())) {
                playMixedButton.setText("Arrêter");
            } else {
                playMixedButton.setSelected(false);
            }
        } else {
            soundPlayer.stopPlaying();
            playMixedButton.setText("Jouer le fichier mixé");
        }
    }

    /**
     * Nothing happens when neither a message nor music is available.
     */
    private void saveMixed() {
    	AudioInputStream audioInputStream = getMixedStream();
        if (audioInputStream != null) {
            try {
                // The mix is first written to a temporary WAVE file, deleted at JVM exit. The
                // handler then copies or uploads it to its final place.
                File tempFile = File.createTempFile("mix", ".wav");
                tempFile.deleteOnExit();
                AudioSystem.write(audioInputStream, AudioFileFormat.Type.WAVE,
                        tempFile);
                // The stream is fully consumed by AudioSystem.write, so it is closed before the
                // metadata is added to the file it produced.
                audioInputStream.close();
                // save the meta data
                SoundUtil.saveMetaData(tempFile, getMetaData());
                // save to final destination
                fileHandler.asyncSave(tempFile, new SoundFileHandler.FileLoadListener() {
                    public void loaded(FileProxy fileProxy) {
                        setMixedFileName(fileProxy);
                    }
                });
            } catch (Exception ex) {
            	// Any failure in writing, metadata or handing off closes the mix stream, logs the
            	// error and reports it to the user.
            	StreamUtil.close(audioInputStream);
                logger.error("cannot save sound file ?!", ex);
                SwingUtil.showErrorDialog(this, "Sauvegarde impossible", "Impossible de sauvegarder le fichier son.", ex);
            }
        }
    }
    
    private void openMixed() {
        // After a file is chosen, the title shows its name and the settings stored in it are
        // applied. A metadata read error is only logged, and the panel keeps its current settings.
        fileHandler.asyncOpen(new SoundFileHandler.FileLoadListener() {
            public void loaded(FileProxy fileProxy) {
                setMixedFileName(fileProxy);
                try {
                    setMetaData(SoundUtil.loadMetaData(fileProxy.getFile()));
                } catch (IOException ex) {
                    logger.error("cannot load meta data from file " + fileProxy + " ?!", ex);
                }
            }
        });
    }
    
    private void setMixedFileName(FileProxy fileProxy) {
        // Only applies once showDialog has created the dialog. The name is appended to the title
        // passed there, never to a previous file name.
        if (fileProxy != null && dialog != null) {
            dialog.setTitle(title + " : " + fileProxy.getName());
        }
    }
    
    /**
     * Collects the settings that saveMixed embeds and setMetaData reads back with the same keys.
     * The selected provider writes its own entries first. Delay is always stored. The music
     * entries are stored only when a music file is set. Values are the spinners' Integers, while
     * setMetaData receives them back as strings.
     */
    public Map<String, Object> getMetaData() {
        Map<String, Object> result = new HashMap<String, Object>();
        SoundFileProvider soundFileProvider = providers.get(tabbedPane.getSelectedIndex());
        soundFileProvider.saveMetaData(result);
        result.put("delay", delaySpinner.getValue());
        if (musicFile != null) {
        	result.put("backgroundFile", musicFile.toString());
        	result.put("duration", musicDurationSpinner.getValue());
        	result.put("fadeIn", fadeInSpinner.getValue());
        	result.put("fadeOut", fadeOutSpinner.getValue());
        	result.put("attenuation", musicVolumeSpinner.getValue());
        }
        return result;
    }
    
    /**
     * A null map counts as empty, so every value falls back to its default.
     */
    private void setMetaData(Map<String, String> metaData) {
        if (metaData == null)
            metaData = Collections.emptyMap();
        // select the right tab
        for (int i = 0; i < providers.size(); i++) {
            // The first provider that recognises the metadata gets its tab selected. Later
            // providers are not asked.
            SoundFileProvider soundFileProvider = providers.get(i);
            if (soundFileProvider.loadMetaData(metaData)) {
                tabbedPane.setSelectedIndex(i);
                break;
            }
        }
        ((SpinnerNumberModel)delaySpinner.getModel()).setValue(parseInt(metaData.get("delay"), 0));
        // get background file
        String backgroundFilePath = metaData.get("backgroundFile");
        // setMusicFile must run before the spinners below. It resets their limits and sets the
        // length to the full file, and the saved values then override that. For a 180-second file
        // saved at 120, the length becomes 180 and then 120. An unresolvable path keeps the
        // current music.
        setMusicFile(fileHandler.resolveFileProxy(backgroundFilePath));
        
        ((SpinnerNumberModel)musicDurationSpinner.getModel()).setValue(parseInt(metaData.get("duration"), 0));
        ((SpinnerNumberModel)fadeInSpinner.getModel()).setValue(parseInt(metaData.get("fadeIn"), 0));
        ((SpinnerNumberModel)fadeOutSpinner.getModel()).setValue(parseInt(metaData.get("fadeOut"), 0));
        ((SpinnerNumberModel)musicVolumeSpinner.getModel()).setValue(parseInt(metaData.get("attenuation"), 100));
    }
    
    /**
     * Returns defaultValue for null and for text that is not an integer. Only the second case is
     * logged, so "abc" with default 0 logs and gives 0.
     */
    private int parseInt(String value, int defaultValue) {
        if ( value != null ) {
            try {
                return Integer.parseInt(value);
            } catch ( Exception ex ) {
                logger.error("cannot parse int in " + value + " ?!", ex);
            }
        }
        return defaultValue;
    }

    /**
     * Both failure kinds are logged, shown in an error dialog with their own message, and return
     * null. Callers only need a null check.
     */
    private AudioInputStream getAudioInputStream(File file) {
    	AudioInputStream audioInpuStream = null;
    	try {
            audioInpuStream = AudioSystem.getAudioInputStream(file);
        } catch (IOException ex) {
            logger.error("cannot get audio input stream ?!", ex);
            SwingUtil.showErrorDialog(this, "Ouverture impossible", "Impossible d'ouvrir le fichier son", ex);
        } catch (UnsupportedAudioFileException ex) {
            logger.error("unsupported audio file ?!", ex);
            SwingUtil.showErrorDialog(this, "Ouverture impossible", "Le format du fichier son n'est pas supporté", ex);
        }
        return audioInpuStream;
    }

	/**
	 * Stacks three titled sections vertically. Only the message section grows with the panel; the
	 * music and mixed sections keep their preferred height. Each section's content container gets
	 * its own GroupLayout. The play toggles join the button group here, before the constructor
	 * installs their icons.
	 */
	private void initComponents() {
		messageTitledPanel = new JXTitledPanel();
		messageTitledPanel.setTitle("Message");
		
		musicTitledPanel = new JXTitledPanel();
		musicTitledPanel.setTitle("Musique de fond");
		
		mixedTitledPanel = new JXTitledPanel();
		mixedTitledPanel.setTitle("Fichier mixé");
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addComponent(messageTitledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(musicTitledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(mixedTitledPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
					.addContainerGap())
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addComponent(messageTitledPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(musicTitledPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(ComponentPlacement.UNRELATED)
					.addComponent(mixedTitledPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		
		mixedTitledPanel.add(mixedTitledPanel.getContentContainer());
		
		playMixedButton = new JToggleButton("Jouer le fichier mixé");
		playMixedButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				do_playMixedButton_itemStateChanged(e);
			}
		});
		// Each play toggle joins the shared group, which keeps at most one preview selected.
		buttonGroup.add(playMixedButton);
		
		musicTitledPanel.add(musicTitledPanel.getContentContainer());
		
		label_5 = new JLabel("Fichier :");
		
		musicButton = new JButton("Parcourir...");
		musicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_musicButton_actionPerformed(e);
			}
		});
		
		musicTextField = new JTextField();
		musicTextField.setEditable(false);
		
		label_6 = new JLabel("Durée :");
		
		musicDurationLabel = new JLabel("-");
		
		label_2 = new JLabel("Raccourcir la durée :");
		
		musicDurationSpinner = new JSpinner();
		// The 9999 limit holds only until a music file sets the real maximum in setMusicFile.
		musicDurationSpinner.setModel(new SpinnerNumberModel(0, 0, 9999, 1));
		
		label_7 = new JLabel("seconde(s)");
		
		label_11 = new JLabel("Volume :");
		
		musicVolumeSpinner = new JSpinner();
		// 100 leaves the music unchanged, and the top of 150 gives a factor of 1.5 in
		// getMusicStream.
		musicVolumeSpinner.setModel(new SpinnerNumberModel(100, 0, 150, 1));
		
		label_12 = new JLabel("%");
		
		label_8 = new JLabel("Fondu en entrée :");
		
		fadeInSpinner = new JSpinner();
		// The fade spinners also get the file length as their maximum once music is chosen.
		fadeInSpinner.setModel(new SpinnerNumberModel(0, 0, 9999, 1));
		
		label_9 = new JLabel("seconde(s)");
		
		label_13 = new JLabel("Fondu en sortie :");
		
		fadeOutSpinner = new JSpinner();
		fadeOutSpinner.setModel(new SpinnerNumberModel(0, 0, 9999, 1));
		
		label_10 = new JLabel("seconde(s)");
		
		playMusicButton = new JToggleButton("Jouer la musique");
		playMusicButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				do_playMusicButton_itemStateChanged(e);
			}
		});
		buttonGroup.add(playMusicButton);
		GroupLayout groupLayout_2 = new GroupLayout(musicTitledPanel.getContentContainer());
		groupLayout_2.setHorizontalGroup(
			groupLayout_2.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout_2.createSequentialGroup()
					.addGap(10)
					.addComponent(label_6)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(musicDurationLabel))
				.addGroup(groupLayout_2.createSequentialGroup()
					.addGap(10)
					.addComponent(label_5)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(musicTextField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(musicButton)
					.addGap(10))
				.addGroup(groupLayout_2.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout_2.createParallelGroup(Alignment.LEADING)
						.addComponent(label_2)
						.addComponent(label_8))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_2.createParallelGroup(Alignment.LEADING)
						.addComponent(musicDurationSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(fadeInSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_2.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout_2.createSequentialGroup()
							.addComponent(label_7)
							.addGap(18)
							.addComponent(label_11)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(musicVolumeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(label_12))
						.addGroup(groupLayout_2.createSequentialGroup()
							.addComponent(label_9)
							.addGap(18)
							.addComponent(label_13)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(fadeOutSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(4)
							.addComponent(label_10)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(playMusicButton)))
					.addContainerGap())
		);
		groupLayout_2.setVerticalGroup(
			groupLayout_2.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout_2.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout_2.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_5)
						.addComponent(musicButton)
						.addComponent(musicTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_2.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_6)
						.addComponent(musicDurationLabel))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_2.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_2)
						.addComponent(musicDurationSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_7)
						.addComponent(label_11)
						.addComponent(musicVolumeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_12))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_2.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_8)
						.addComponent(fadeInSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_9)
						.addComponent(label_13)
						.addComponent(fadeOutSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_10)
						.addComponent(playMusicButton))
					.addContainerGap())
		);
		musicTitledPanel.getContentContainer().setLayout(groupLayout_2);
		
		messageTitledPanel.add(messageTitledPanel.getContentContainer());
		
		// The tabbed pane starts empty. The constructor and the provider methods add one tab per
		// entry in providers.
		tabbedPane = new JTabbedPane(JTabbedPane.TOP);
		
		playMessageButton = new JToggleButton("Jouer le message");
		playMessageButton.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				do_playMessageButton_itemStateChanged(e);
			}
		});
		buttonGroup.add(playMessageButton);
		
		label_3 = new JLabel("Ajouter un blanc en entrée :");
		
		delaySpinner = new JSpinner();
		// The delay is limited to 999 seconds and is applied before the message in
		// getMessageStream.
		delaySpinner.setModel(new SpinnerNumberModel(0, 0, 999, 1));
		
		label_4 = new JLabel("seconde(s)");
		
		label = new JLabel("Volume :");
		
		messageVolumeSpinner = new JSpinner();
		// Message volume in percent, turned into a factor in getMessageStream. It is not part of
		// the saved metadata.
		messageVolumeSpinner.setModel(new SpinnerNumberModel(100, 0, 150, 1));
		
		label_14 = new JLabel("%");
		
		label_1 = new JLabel("Durée :");
		
		messageDurationLabel = new JLabel("-");
		GroupLayout groupLayout_1 = new GroupLayout(messageTitledPanel.getContentContainer());
		groupLayout_1.setHorizontalGroup(
			groupLayout_1.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout_1.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout_1.createParallelGroup(Alignment.LEADING)
						.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addGroup(groupLayout_1.createSequentialGroup()
							.addComponent(label_3)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(delaySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(label_4)
							.addGap(18)
							.addComponent(label)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(messageVolumeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(label_14)
							.addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addComponent(playMessageButton))
						.addGroup(groupLayout_1.createSequentialGroup()
							.addComponent(label_1)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(messageDurationLabel)))
					.addContainerGap())
		);
		groupLayout_1.setVerticalGroup(
			groupLayout_1.createParallelGroup(Alignment.TRAILING)
				.addGroup(groupLayout_1.createSequentialGroup()
					.addContainerGap()
					.addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_1.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_1)
						.addComponent(messageDurationLabel))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addGroup(groupLayout_1.createParallelGroup(Alignment.BASELINE)
						.addComponent(label_3)
						.addComponent(delaySpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_4)
						.addComponent(label)
						.addComponent(messageVolumeSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(label_14)
						.addComponent(playMessageButton))
					.addContainerGap())
		);
		messageTitledPanel.getContentContainer().setLayout(groupLayout_1);
		setLayout(groupLayout);
		
		saveButton = new JButton("Enregistrer le fichier mixé");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_saveButton_actionPerformed(e);
			}
		});
		
		openButton = new JButton("Ouvrir un fichier mixé");
		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_openButton_actionPerformed(e);
			}
		});
		GroupLayout groupLayout_3 = new GroupLayout(mixedTitledPanel.getContentContainer());
		groupLayout_3.setHorizontalGroup(
			groupLayout_3.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout_3.createSequentialGroup()
					.addContainerGap()
					.addComponent(playMixedButton)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(saveButton)
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(openButton))
		);
		groupLayout_3.setVerticalGroup(
			groupLayout_3.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout_3.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout_3.createParallelGroup(Alignment.BASELINE)
						.addComponent(playMixedButton)
						.addComponent(saveButton)
						.addComponent(openButton))
					.addContainerGap())
		);
		// Gives the three buttons of the mixed section the same width.
		groupLayout_3.linkSize(SwingConstants.HORIZONTAL, new Component[] {playMixedButton, saveButton, openButton});
		mixedTitledPanel.getContentContainer().setLayout(groupLayout_3);
	}
	
	/**
	 * Each handler below only forwards to the matching private method, keeping the Swing listeners
	 * free of logic.
	 */
	protected void do_saveButton_actionPerformed(ActionEvent e) {
		saveMixed();
	}

	protected void do_musicButton_actionPerformed(ActionEvent e) {
		openMusicFile();
	}

	/**
	 * Called for both selection and deselection of the toggle.
	 */
	protected void do_playMusicButton_itemStateChanged(ItemEvent e) {
		playOrStopMusic();
	}

	protected void do_playMixedButton_itemStateChanged(ItemEvent e) {
		playOrStopMixed();
	}

	protected void do_playMessageButton_itemStateChanged(ItemEvent e) {
		playOrStopMessage();
	}

	protected void do_openButton_actionPerformed(ActionEvent e) {
		openMixed();
	}
}
