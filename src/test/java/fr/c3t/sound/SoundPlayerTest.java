/*
 * Plays sounds through SoundPlayer on the test ALSA device, which writes the played bytes to
 * ALSA_OUT, and compares those bytes with the input. playAndCapture clears the output file, starts
 * playback, waits for the listener's start and stop callbacks, then returns what the device wrote.
 */
package fr.c3t.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Local playback through the ALSA "default" device of the tests (src/test/resources/asoundrc): a file over null.
 */
public class SoundPlayerTest {
    /** Where the ALSA device of the tests writes what is played. */
    public static final File ALSA_OUT = new File("target/alsa-out.raw");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Plays and waits for the end, returns the bytes that reached the device. */
    public static byte[] playAndCapture(SoundPlayer player, Object sound) throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch stopped = new CountDownLatch(1);
        player.setListener(new SoundPlayer.Listener() {
            public void playStarted() {
                started.countDown();
            }

            public void playStopped() {
                stopped.countDown();
            }
        });
        // Deleting first leaves only this play's bytes in the file.
        ALSA_OUT.delete();
        // play takes a File or an AudioInputStream and returns false when no output device is
        // available.
        boolean playing = sound instanceof File ? player.play((File) sound) : player.play((AudioInputStream) sound);
        assertTrue("no output device: ALSA_CONFIG_PATH must name src/test/resources/asoundrc", playing);
        assertTrue(started.await(10, TimeUnit.SECONDS));
        assertTrue(stopped.await(20, TimeUnit.SECONDS));
        return Files.readAllBytes(ALSA_OUT.toPath());
    }

    @Test
    public void playsPcmAndConvertsMuLaw() throws Exception {
        // 48000 frames of 16-bit little-endian samples, 6 seconds at 8000 Hz; 16-bit PCM must
        // reach the device byte for byte.
        byte[] pcm = new byte[96000];
        for (int i = 0; i < 48000; i++) {
            SoundUtil.intToBytes16((int) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000)), pcm, 2 * i, false);
        }
        AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
        SoundPlayer player = new SoundPlayer();
        assertArrayEquals(pcm, playAndCapture(player, new AudioInputStream(new ByteArrayInputStream(pcm), format, 48000)));

        File ulaw = tmp.newFile("ulaw.wav");
        // u-law takes one byte per frame, so 22080 frames fill 22080 bytes in the file; played
        // back as 16-bit PCM, they become 44160 bytes.
        AudioFormat ulawFormat = new AudioFormat(AudioFormat.Encoding.ULAW, 8000, 8, 1, 1, 8000, false);
        AudioSystem.write(AudioSystem.getAudioInputStream(ulawFormat, new AudioInputStream(new ByteArrayInputStream(pcm, 0, 44160), format, 22080)),
                AudioFileFormat.Type.WAVE, ulaw);
        assertEquals(44160, playAndCapture(player, ulaw).length);
    }
}
