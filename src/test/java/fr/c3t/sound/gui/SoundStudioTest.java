/*
 * Drives the Swing sound studio from the test thread: onEdt runs each step on the event dispatch
 * thread, and ScriptedHandler replaces the file dialogs with preset files. The first test mixes a
 * spoken text over a tone file, plays it to SoundPlayerTest.ALSA_OUT, saves it and checks the
 * settings stored in the WAV, then edits them and reopens the file to check that they drive the
 * next mix. The second test drags a selection on a stereo waveform and checks the selected stream
 * and how it is painted.
 */
package fr.c3t.sound.gui;

import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.c3t.io.FileProxy;
import fr.c3t.io.FileUtil;
import fr.c3t.sound.SoundPlayerTest;
import fr.c3t.sound.SoundUtil;
import fr.c3t.sound.ToneTextToSpeechProvider;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JToggleButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Sound studio (message, music, mix, play, save, reopen), text to speech panel and waveform selection. Under Xvfb,
 * sound out through the ALSA file device of the tests.
 */
public class SoundStudioTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** File handler of a caller that picks the files itself (no dialog). */
    static class ScriptedHandler extends SoundFileHandler {
        File toOpen;
        File saveTo;

        ScriptedHandler(SoundStudioPanel panel) {
            super(panel);
        }

        protected void asyncOpen(FileLoadListener listener) {
            // loaded is passed the preset file directly, so opening needs no user input.
            loaded(new FileProxy(toOpen), listener);
        }

        protected void asyncSave(File file, FileLoadListener listener) {
            // The panel has already written its result to file; moving it to saveTo puts the saved
            // file where the test looks, and the listener is told of that location.
            assertTrue(FileUtil.moveFile(file, saveTo));
            listener.loaded(new FileProxy(saveTo));
        }
    }

    File tone(String name, int millis, int channels) throws Exception {
        // 8 frames per millisecond at 8000 Hz.
        int frames = millis * 8;
        byte[] data = new byte[frames * 2 * channels];
        for (int i = 0; i < frames * channels; i++) {
            // Samples are interleaved, so i / channels is the frame index and every channel of a
            // frame gets the same 330 Hz value.
            SoundUtil.intToBytes16((int) (5000 * Math.sin(2 * Math.PI * 330 * (i / channels) / 8000)), data, 2 * i, false);
        }
        File file = tmp.newFile(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, channels, true, false), frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    static long frames(File file) throws Exception {
        // Read from the file header, without decoding the data.
        return AudioSystem.getAudioFileFormat(file).getFrameLength();
    }

    @Test(timeout = 60000)
    public void mixesPlaysSavesAndReopens() throws Exception {
        final File music = tone("music.wav", 3000, 1);
        final File mix = new File(tmp.getRoot(), "mix.wav");
        final ToneTextToSpeechProvider provider = new ToneTextToSpeechProvider();
        // Swing components are built and touched only on the event dispatch thread.
        final SoundStudioPanel panel = onEdt(new Callable<SoundStudioPanel>() {
            public SoundStudioPanel call() {
                return new SoundStudioPanel();
            }
        });
        final ScriptedHandler handler = new ScriptedHandler(panel);
        final JToggleButton playMixed = onEdt(new Callable<JToggleButton>() {
            public JToggleButton call() {
                panel.setFileHandler(handler);
                panel.setTextToSpeechProvider(provider);
                // With the default voice, the 7 characters at 100 ms each give a 0.7 s message.
                find(panel, TextToSpeechPanel.class, null).setText("Bonjour");
                handler.toOpen = music;
                panel.do_musicButton_actionPerformed(null);
                // Deleted before playing, so its length afterwards comes from this playback alone.
                SoundPlayerTest.ALSA_OUT.delete();
                JToggleButton button = find(panel, JToggleButton.class, "Jouer le fichier mixé");
                button.doClick();
                assertTrue("the mix is playing", button.isSelected());
                return button;
            }
        });
        // The toggle button deselects itself once playback ends; 48000 bytes is 24000 frames, the
        // 3 s of music, since the 0.7 s message ends well before it.
        while (playMixed.isSelected()) {
            Thread.sleep(20);
        }
        // 3 s of music under 0.7 s of message
        assertEquals(48000, SoundPlayerTest.ALSA_OUT.length());

        Map<String, String> saved = onEdt(new Callable<Map<String, String>>() {
            public Map<String, String> call() throws Exception {
                handler.saveTo = mix;
                panel.do_saveButton_actionPerformed(null);
                return SoundUtil.loadMetaData(mix);
            }
        });
        // 24000 frames, 3 s, as played; the counter then shows the one vocalization served both
        // playing and saving.
        assertEquals(24000, frames(mix));
        assertEquals("Bonjour", saved.get("text"));
        assertEquals("Alice", saved.get("voice"));
        assertEquals("0", saved.get("delay"));
        assertEquals(music.getPath(), saved.get("backgroundFile"));
        assertEquals("3", saved.get("duration"));
        assertEquals("100", saved.get("attenuation"));
        // the text was spoken once for playing and saving
        assertEquals(1, provider.vocalizations.get());

        // other settings stored in the file come back on open, and give the next mix
        Map<String, Object> settings = new HashMap<String, Object>(saved);
        // Starting from the saved settings, only these five change; the voice is stored by its
        // description and must map back to BRUNO on open.
        settings.put("text", "Au revoir");
        settings.put("voice", "Bruno");
        settings.put("delay", 2);
        settings.put("duration", 2);
        settings.put("fadeIn", 1);
        // Writes the edited settings into mix.wav, which the panel then opens as if chosen by the
        // user.
        SoundUtil.saveMetaData(mix, settings);
        final File mix2 = new File(tmp.getRoot(), "mix2.wav");
        Map<String, Object> reopened = onEdt(new Callable<Map<String, Object>>() {
            public Map<String, Object> call() throws Exception {
                handler.toOpen = mix;
                panel.do_openButton_actionPerformed(null);
                handler.saveTo = mix2;
                panel.do_saveButton_actionPerformed(null);
                return panel.getMetaData();
            }
        });
        // getMetaData gives typed values: the voice object and Integer numbers, not the strings
        // stored in the file.
        assertEquals("Au revoir", reopened.get("text"));
        assertEquals(ToneTextToSpeechProvider.BRUNO, reopened.get("voice"));
        assertEquals(2, reopened.get("delay"));
        assertEquals(2, reopened.get("duration"));
        // "Au revoir" is 9 characters, 0.9 s or 7200 frames; after a 2 s delay of 16000 frames it
        // ends at frame 23200, past the 2 s of music.
        assertEquals(1, reopened.get("fadeIn"));
        // 2 s of blank then 0.9 s of message, over 2 s of music
        assertEquals(23200, frames(mix2));
    }

    @Test(timeout = 30000)
    public void selectsAPartOfAStereoWaveformDraggedBackToItsStart() throws Exception {
        // 2 s of stereo, 16000 frames of 4 bytes each.
        final File file = tone("message.wav", 2000, 2);
        final SoundFileChooser chooser = onEdt(new Callable<SoundFileChooser>() {
            public SoundFileChooser call() {
                SoundFileChooser chooser = new SoundFileChooser();
                chooser.setFileProxy(new FileProxy(file));
                return chooser;
            }
        });
        // Found in the chooser's component tree; it is touched only on the event dispatch thread
        // below.
        final SingleWaveformPanel waveform = find(chooser, SingleWaveformPanel.class, null);
        // drag from x = 400 back to x = 0 once the waveform is loaded (in background)
        while (!onEdt(new Callable<Boolean>() {
            // Repeats the drag until the waveform has loaded in the background; before that
            // getSelectionBegin throws NullPointerException, and the loop sleeps and retries.
            public Boolean call() {
                for (int x : new int[] {400, 0}) {
                    // Dragging from x = 400 back to x = 0 must still give a selection that begins
                    // at 0.
                    waveform.dispatchEvent(new MouseEvent(waveform, MouseEvent.MOUSE_DRAGGED, 0, MouseEvent.BUTTON1_DOWN_MASK, x, 10, 0, false));
                }
                // The release with button 1 and one click ends the drag.
                waveform.dispatchEvent(new MouseEvent(waveform, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 10, 1, false, MouseEvent.BUTTON1));
                try {
                    return waveform.getSelectionBegin() == 0;
                } catch (NullPointerException notLoadedYet) {
                    return false;
                }
            }
        })) {
            Thread.sleep(20);
        }
        // 400 pixels of 10 merged frames: 4000 frames
        assertEquals(500, waveform.getSelectionEnd());
        // The selection is 4000 frames, 16000 bytes at 4 bytes per stereo frame.
        AudioInputStream selection = chooser.getStream();
        assertEquals(4000, selection.getFrameLength());
        assertEquals(16000, selection.readAllBytes().length);
        // the selection is drawn, above the waveform
        final BufferedImage image = new BufferedImage(600, 100, BufferedImage.TYPE_INT_RGB);
        // Sized and painted on the event dispatch thread into a 600 × 100 image, so its pixels can
        // be read back.
        onEdt(() -> {
            waveform.setSize(600, 100);
            waveform.paint(image.getGraphics());
        });
        // Row 1 is at the top of the panel: green at x = 200, inside the selection, gray at x =
        // 500, outside it.
        assertEquals(Color.GREEN.getRGB(), image.getRGB(200, 1));
        assertEquals(Color.GRAY.getRGB(), image.getRGB(500, 1));
    }
}
