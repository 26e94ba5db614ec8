/*
 * Writes short silent WAV files, named after sound keys, into a temporary root with a fr folder
 * and a fr/FR folder, then points SoundTool at that root. It checks that spell, sayNumber,
 * sayDuration and sayOrdinal for Locale.FRANCE return lists of file URLs, with pauses as integers.
 * It then feeds the sayNumber list to an RTP Player bound to a free local port pair, and checks
 * that playback takes at least the summed length and reports its end once.
 */
package fr.c3t.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.c3t.rtp.Player;
import fr.c3t.rtp.RtpTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Spoken sequences of SoundTool (French sound names of the LiteralNumberSound bundle), played by the RTP Player.
 */
public class SoundToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Turns each String name into the URL of dir/name.wav and keeps any other object, such as an
     * Integer pause, as it is. The result matches the mixed lists that SoundTool returns.
     */
    private List<Object> expected(File dir, Object... names) throws Exception {
        List<Object> result = new ArrayList<Object>();
        for (Object name : names) {
            result.add(name instanceof String ? new File(dir, name + ".wav").toURI().toURL() : name);
        }
        return result;
    }

    @Test
    public void buildsAndPlaysSpokenSequences() throws Exception {
        File fr = tmp.newFolder("fr");
        File france = tmp.newFolder("fr", "FR");
        for (String name : new String[] {"l", "a", "0", "6", "12", "1f", "hour", "and", "seconds", "2th", "1stf"}) {
            // 3200 zero bytes of 16-bit mono make 1600 frames, that is 0.2 s at 8000 Hz.
            byte[] data = new byte[3200];
            AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, 1, true, false), 1600),
                    AudioFileFormat.Type.WAVE, new File(name.equals("a") ? france : fr, name + ".wav"));
        }
        SoundTool.setRootDirectory(tmp.getRoot());
        SoundTool soundTool = SoundTool.getSoundTool(Locale.FRANCE);

        // "La!" gives l from fr and a from fr/FR: case is ignored and "!" yields no sound.
        assertEquals(Arrays.asList(new File(fr, "l.wav").toURL(), new File(france, "a.wav").toURL()), soundTool.spell("La!"));
        // "0612" in groups of 2 gives 0 and 6 spoken digit by digit, a 500 ms pause, then 12.
        List numbers = soundTool.sayNumber("0612", 2);
        assertEquals(expected(fr, "0", "6", 500, "12"), numbers);
        // 3601000 ms is 1 h 0 min 1 s: the feminine "1f" is used for both hour and seconds, and
        // zero minutes are left out.
        assertEquals(expected(fr, "1f", "hour", "and", "1f", "seconds"), soundTool.sayDuration(3601000));
        assertEquals(expected(fr, "2th"), soundTool.sayOrdinal(2, false));
        assertEquals(expected(fr, "1stf"), soundTool.sayOrdinal(1, true));

        // the list form the RTP Player takes: files and pauses, one end
        Player player = new Player(InetAddress.getByName("127.0.0.1"), RtpTest.freePortPair());
        try {
            final AtomicInteger ends = new AtomicInteger();
            final CountDownLatch stopped = new CountDownLatch(1);
            long start = System.currentTimeMillis();
            player.start(numbers, new Player.Listener() {
                public void playStopped() {
                    ends.incrementAndGet();
                    stopped.countDown();
                }
            });
            assertTrue(stopped.await(10, TimeUnit.SECONDS));
            // Three 0.2 s files plus the 500 ms pause make 1.1 s, so the end cannot come sooner.
            assertTrue(System.currentTimeMillis() - start >= 1100);
            // Waits a little longer so that a second playStopped call would be counted before the
            // check.
            Thread.sleep(200);
            assertEquals(1, ends.get());
        } finally {
            player.dispose();
        }
    }
}
