/*
 * Sends generated 440 Hz WAV tones over RTP on loopback with Player and Transmitter, records them
 * with Receiver or Recorder, and checks the recording's format, duration and frequency.
 * freePortPair picks the UDP ports and tone writes the source files. startRecording waits until
 * the receiver can record, and analyze measures the result by zero crossings. Each test disposes
 * its senders and receivers in finally, so their ports are free for the next test.
 */
package fr.c3t.rtp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import fr.c3t.sound.SoundUtil;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * RTP send (Player, Transmitter) and receive (Receiver, Recorder) over 127.0.0.1. JMF needs an X display (xvfb-run).
 */
public class RtpTest {
    /**
     * Set once in init and used as both the sending and the receiving address.
     */
    private static InetAddress localhost;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void init() throws Exception {
        localhost = InetAddress.getByName("127.0.0.1");
    }

    /** An even free port whose next port is free too (RTP data + RTCP). */
    public static int freePortPair() throws Exception {
        // Up to 50 attempts before giving up.
        for (int i = 0; i < 50; i++) {
            int port;
            try (DatagramSocket s = new DatagramSocket(0)) {
                // Clearing the lowest bit makes the port even, e.g. 50001 becomes 50000, so port +
                // 1 is its odd partner.
                port = s.getLocalPort() & ~1;
            }
            // Both ports must bind at once; the sockets are closed on return, so the pair is left
            // unbound for the caller.
            try (DatagramSocket a = new DatagramSocket(port); DatagramSocket b = new DatagramSocket(port + 1)) {
                return port;
            } catch (Exception busy) {
                // try another one
            }
        }
        throw new IllegalStateException("no free port pair");
    }

    /** A 8 kHz 16-bit mono WAV of a 440 Hz tone. */
    File tone(String name, int seconds) throws Exception {
        // Frames are 16-bit mono, two bytes each, written little-endian: the low byte first, then
        // the high byte.
        int frames = 8000 * seconds;
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            // An amplitude of 12000 stays well above the 1000 threshold of analyze; e.g. i = 5
            // gives sin(1.728) ≈ 0.988, about 11852.
            int s = (int) (12000 * Math.sin(2 * Math.PI * 440 * i / 8000));
            data[2 * i] = (byte) s;
            data[2 * i + 1] = (byte) (s >> 8);
        }
        File file = tmp.newFile(name);
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, 1, true, false), frames),
                AudioFileFormat.Type.WAVE, file);
        return file;
    }

    /** Starts the recording as soon as the receiver has a realized processor for the incoming stream. */
    static void startRecording(Receiver receiver, File file) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                // Throws NullPointerException while no stream has arrived yet; retried every 20 ms
                // for up to 10 seconds, then rethrown.
                receiver.startRecording(file);
                return;
            } catch (NullPointerException notYetReceived) {
                if (System.currentTimeMillis() > end) {
                    throw notYetReceived;
                }
                Thread.sleep(20);
            }
        }
    }

    /** Duration in seconds and frequency (by zero crossings) of a recorded file. */
    static double[] analyze(File file) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream(file);
        AudioFormat pcm = new AudioFormat(8000, 16, 1, true, false);
        // Converting to 8 kHz signed 16-bit little-endian PCM lets the same loop read both the
        // u-law WAV and the AU recordings.
        byte[] data = AudioSystem.getAudioInputStream(pcm, in).readAllBytes();
        int crossings = 0;
        int previous = 0;
        int first = -1;
        int last = 0;
        for (int i = 0; i < data.length / 2; i++) {
            // Rebuilds a signed sample from two little-endian bytes; the cast to short restores
            // the sign.
            int s = (short) ((data[2 * i] & 0xFF) | (data[2 * i + 1] << 8));
            // Samples within ±1000 count as silence: they neither count as crossings nor bound the
            // tone, so silence around the tone does not lower the measured frequency.
            if (Math.abs(s) > 1000) {
                first = first < 0 ? i : first;
                last = i;
                // A crossing is a sign change between two successive loud samples; previous starts
                // at 0, so the first loud sample is never counted.
                if (previous != 0 && (s > 0) != (previous > 0)) {
                    crossings++;
                }
                previous = s;
            }
        }
        // The duration covers the whole file, silence included; the frequency is half the
        // crossings over the loud span, e.g. 2640 crossings over 24000 samples (3 s) give 1320
        // cycles / 3 s = 440 Hz.
        double seconds = data.length / 2 / 8000.0;
        return new double[] {seconds, crossings / 2.0 / ((last - first) / 8000.0)};
    }

    @Test
    public void playerSendsToReceiverWhichRecords() throws Exception {
        int port = freePortPair();
        Receiver receiver = new Receiver(localhost, port);
        receiver.setCurrentTarget(localhost);
        // The player is built with another port, then pointed at the receiver's port before it
        // starts.
        Player player = new Player(localhost, port + 100);
        try {
            // a target changed while idle is kept
            player.updateTarget(localhost, port);
            final CountDownLatch stopped = new CountDownLatch(1);
            // a studio file: meta data after the sound
            File tone = tone("tone.wav", 3);
            SoundUtil.saveMetaData(tone, Collections.singletonMap("text", "bonjour"));
            player.start(tone, new Player.Listener() {
                public void playStopped() {
                    stopped.countDown();
                }
            });
            File recorded = tmp.newFile("recorded.wav");
            startRecording(receiver, recorded);
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            // The extra half second lets the last packets reach the recording before it stops.
            Thread.sleep(500);
            assertTrue(receiver.stopRecording());

            AudioFormat format = AudioSystem.getAudioFileFormat(recorded).getFormat();
            // The recording is u-law at 8000 Hz although the source is 16-bit PCM.
            assertEquals(AudioFormat.Encoding.ULAW, format.getEncoding());
            assertEquals(8000f, format.getSampleRate(), 0);
            double[] facts = analyze(recorded);
            // The bounds around the 3 s tone allow for a recording that starts late and ends after
            // the stop delay.
            assertTrue("duration " + facts[0], facts[0] > 2.3 && facts[0] < 3.8);
            assertEquals(440, facts[1], 15);
        } finally {
            player.dispose();
            receiver.dispose();
        }
    }

    @Test
    public void receiverRecordsAgainIntoANewFile() throws Exception {
        int port = freePortPair();
        Receiver receiver = new Receiver(localhost, port);
        receiver.setCurrentTarget(localhost);
        Player player = new Player(localhost, port);
        try {
            final CountDownLatch stopped = new CountDownLatch(1);
            player.start(tone("tone.wav", 3), new Player.Listener() {
                public void playStopped() {
                    stopped.countDown();
                }
            });
            File first = tmp.newFile("first.wav");
            startRecording(receiver, first);
            // After about a second into the first file, recording moves to a new file while the
            // stream keeps flowing, so both files must hold the tone.
            Thread.sleep(1000);
            File again = tmp.newFile("again.wav");
            receiver.startRecording(again);
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            Thread.sleep(500);
            assertTrue(receiver.stopRecording());
            assertEquals(440, analyze(first)[1], 15);
            assertEquals(440, analyze(again)[1], 15);
        } finally {
            player.dispose();
            receiver.dispose();
        }
    }

    @Test
    public void playerPlaysAListStartingWithAPause() throws Exception {
        Player player = new Player(localhost, freePortPair());
        try {
            final CountDownLatch stopped = new CountDownLatch(1);
            File tone = tone("tone.wav", 1);
            long start = System.currentTimeMillis();
            // The Integer entry is a pause; with the one-second file, the list must take at least
            // 1200 ms.
            player.start(Arrays.asList(300, tone), new Player.Listener() {
                public void playStopped() {
                    stopped.countDown();
                }
            });
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            assertTrue(System.currentTimeMillis() - start >= 1200);
            // a stop during the first file ends the list at once
            final CountDownLatch ended = new CountDownLatch(1);
            player.start(Arrays.asList(tone, tone), new Player.Listener() {
                public void playStopped() {
                    ended.countDown();
                }
            });
            // A stop right after start must end the two-file list within 500 ms, well before both
            // files could play.
            player.stop();
            assertTrue(ended.await(500, TimeUnit.MILLISECONDS));
        } finally {
            player.dispose();
        }
    }

    @Test
    public void transmitterPlaysAPlaylistWithPauses() throws Exception {
        int port = freePortPair();
        Receiver receiver = new Receiver(localhost, port);
        receiver.setCurrentTarget(localhost);
        Transmitter transmitter = new Transmitter();
        try {
            transmitter.setCiscoEnabled(true);
            transmitter.setCurrentTarget(localhost, port);
            final AtomicInteger ends = new AtomicInteger();
            final CountDownLatch stopped = new CountDownLatch(1);
            File first = tone("first.wav", 1);
            long start = System.currentTimeMillis();
            // The playlist mixes a File, an Integer pause and a URL: 1 s, then 300, then 1 s set
            // the 2300 ms floor.
            transmitter.startPlaying(Arrays.asList(first, 300, tone("second.wav", 1).toURI().toURL()), new Runnable() {
                public void run() {
                    ends.incrementAndGet();
                    stopped.countDown();
                }
            });
            File recorded = tmp.newFile("first.wav.rec");
            startRecording(receiver, recorded);
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            assertTrue(System.currentTimeMillis() - start >= 2300);
            // The wait before counting shows that the end callback ran once, not once per item.
            Thread.sleep(300);
            assertEquals(1, ends.get());
            receiver.stopRecording();
            assertEquals(440, analyze(recorded)[1], 15);

            // a new transmitter plays a list that starts with a pause
            transmitter.dispose();
            transmitter = new Transmitter();
            transmitter.setCurrentTarget(localhost, port);
            final CountDownLatch pausedFirst = new CountDownLatch(1);
            start = System.currentTimeMillis();
            // A new transmitter, after dispose, plays a list led by a pause: 300 plus the
            // one-second file set the 1200 ms floor.
            transmitter.startPlaying(Arrays.asList(300, first), new Runnable() {
                public void run() {
                    pausedFirst.countDown();
                }
            });
            assertTrue(pausedFirst.await(10, TimeUnit.SECONDS));
            assertTrue(System.currentTimeMillis() - start >= 1200);
        } finally {
            transmitter.dispose();
            receiver.dispose();
        }
    }

    @Test
    public void recorderWritesAnAuFileAndFreesItsPort() throws Exception {
        int port = freePortPair();
        Recorder recorder = new Recorder(localhost, port);
        Player player = new Player(localhost, port);
        try {
            File recorded = tmp.newFile("recorded.au");
            final CountDownLatch stopped = new CountDownLatch(1);
            player.start(tone("tone.wav", 2), new Player.Listener() {
                public void playStopped() {
                    stopped.countDown();
                }
            });
            // The recording target is given to start as a file URL, and the file must come out as
            // AU.
            recorder.start(recorded.toURI().toURL());
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            Thread.sleep(500);
            recorder.stop();
            assertEquals(AudioFileFormat.Type.AU, AudioSystem.getAudioFileFormat(recorded).getType());
            assertEquals(440, analyze(recorded)[1], 15);
        } finally {
            player.dispose();
            // stop is called again in finally, so the recorder is stopped even when an assertion
            // fails.
            recorder.stop();
        }

        // the other mode: its own RTP manager is released by stop()
        port = freePortPair();
        recorder = new Recorder(localhost, port);
        // initialize followed at once by stop, with nothing recorded, must leave the port bindable
        // again.
        recorder.initialize();
        recorder.stop();
        for (int i = 0;; i++) {
            try {
                // Binding is retried every 100 ms, up to 31 tries, because the port may not be
                // released at once.
                new DatagramSocket(port, InetAddress.getLocalHost()).close();
                break;
            } catch (java.net.BindException stillClosing) {
                if (i == 30) {
                    throw stillClosing;
                }
                Thread.sleep(100);
            }
        }
    }
}
