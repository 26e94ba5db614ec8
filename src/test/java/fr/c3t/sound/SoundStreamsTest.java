/*
 * Checks the PCM stream editors and SoundUtil helpers on 8000 Hz 16-bit mono sound, where one
 * millisecond is 8 frames and one frame is 2 little-endian bytes. Each test builds constant-valued
 * streams with constant(), wraps them in delay, shorten, fade, append or mix streams, and reads
 * single samples back with sample() to pin lengths, boundaries and clamping. Other tests write WAV
 * files to a temporary folder to check durations, the format check and the metadata kept inside
 * the file.
 */
package fr.c3t.sound;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stream editing (delay, fade, shorten, append, mix) and WAV facts / meta data of {@link SoundUtil}.
 */
public class SoundStreamsTest {
    /**
     * Signed little-endian PCM at 8000 Hz, 16 bits, mono; every frame and byte count asserted
     * below relies on this rate and frame size.
     */
    static final AudioFormat FORMAT = new AudioFormat(8000, 16, 1, true, false);

    /**
     * Gives each test a fresh folder that JUnit deletes afterwards, so the written WAV files never
     * clash between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 16-bit mono stream whose samples are all equal to value. */
    static AudioInputStream constant(int value, int frames, AudioFormat format) {
        // Two bytes per frame, so format must describe 16-bit mono for the given frame count to
        // match the data.
        byte[] data = new byte[frames * 2];
        for (int i = 0; i < frames; i++) {
            SoundUtil.intToBytes16(value, data, 2 * i, false);
        }
        return new AudioInputStream(new ByteArrayInputStream(data), format, frames);
    }

    /**
     * Reads the 16-bit little-endian sample of one mono frame, e.g. frame 4000 starts at byte
     * 8000.
     */
    static int sample(byte[] data, int frame) {
        return SoundUtil.bytesToInt16(data, 2 * frame, false);
    }

    @Test
    public void editsAndWritesAWave() throws Exception {
        // A 500 ms delay adds 4000 silent frames, so the message spans 28000 frames with its first
        // non-zero sample at frame 4000.
        AudioInputStream message = new DelayAudioInputStream(constant(1000, 24000, FORMAT), 500);
        // Whatever the two arguments select, the shortened music contributes 8000 frames: 36000
        // minus the 28000 of the message.
        AudioInputStream music = new ShortenAudioInputStream(constant(-2000, 40000, FORMAT), 1000, 2000);
        AudioInputStream edited = new AppendAudioInputStream(message, music);
        // The appended length is known before reading, from the two inputs: 28000 + 8000 frames.
        assertEquals(36000, edited.getFrameLength());

        File file = tmp.newFile("edited.wav");
        AudioSystem.write(edited, AudioFileFormat.Type.WAVE, file);
        AudioInputStream in = AudioSystem.getAudioInputStream(file);
        byte[] data = in.readAllBytes();
        // 36000 frames times 2 bytes; the WAV header is not part of the data read back.
        assertEquals(72000, data.length);
        // Frames 3999/4000 and 27999/28000 are the two joins: silence to message, then message to
        // music.
        assertEquals(0, sample(data, 3999));
        assertEquals(1000, sample(data, 4000));
        assertEquals(1000, sample(data, 27999));
        assertEquals(-2000, sample(data, 28000));
        // 36000 frames at 8000 Hz is 4.5 s; getDuration gives whole seconds, 4, while
        // getDurationInMillis keeps 4500.
        assertEquals(4, SoundUtil.getDuration(in));
        assertEquals(4500, SoundUtil.getDurationInMillis(file));
        assertTrue(SoundUtil.check8000Hz16BitsMono(file));
    }

    @Test
    public void fadesInAndOutWithVolume() throws Exception {
        // 24000 frames is 3 s of 10000 at half volume, fading in over the first second and out
        // over the last.
        byte[] data = new FadeAudioInputStream(constant(10000, 24000, FORMAT), 1, 1, 0.5f).readAllBytes();
        assertEquals(0, sample(data, 0));
        // Frame 4000 is halfway through the 8000-frame fade-in: 10000 × 0.5 × 0.5 = 2500, with a
        // tolerance of 2 for rounding.
        assertEquals(2500, sample(data, 4000), 2);
        // Between the two fades only the volume applies: 10000 × 0.5 = 5000.
        assertEquals(5000, sample(data, 12000));
        // Frame 20000 lies 4000 frames before the end, halfway down the fade-out.
        assertEquals(2500, sample(data, 20000), 2);
        assertEquals(0, sample(data, 23999), 2);
        // volume above 100 % is clamped, not wrapped
        data = new FadeAudioInputStream(constant(30000, 100, FORMAT), 0, 0, 1.5f).readAllBytes();
        // 30000 × 1.5 = 45000 exceeds the 16-bit range, so the sample must be Short.MAX_VALUE
        // rather than a wrapped negative value.
        assertEquals(Short.MAX_VALUE, sample(data, 50));
    }

    @Test
    public void mixesClampedAsLongAsTheLongest() throws Exception {
        // Three inputs of 8000, 16000 and 4000 frames; the mix lasts as long as the longest one.
        MixingAudioInputStream mix = new MixingAudioInputStream(FORMAT,
                Arrays.asList(constant(20000, 8000, FORMAT), constant(20000, 16000, FORMAT), constant(-500, 4000, FORMAT)));
        assertEquals(16000, mix.getFrameLength());
        byte[] data = mix.readAllBytes();
        assertEquals(32000, data.length);
        // Frame 0 sums 20000 + 20000 − 500 = 39500 and frame 7999 sums 40000, both clamped to
        // 32767; from frame 8000 only the second input remains.
        assertEquals(Short.MAX_VALUE, sample(data, 0));
        assertEquals(Short.MAX_VALUE, sample(data, 7999));
        assertEquals(20000, sample(data, 8000));
        // Once the longest input is exhausted the mix reports end of stream.
        assertEquals(-1, mix.read(new byte[2], 0, 2));

        // an input of another format is converted
        AudioFormat bigEndian = new AudioFormat(8000, 16, 1, true, true);
        // Writes the sample in big-endian order, so the mix has to convert this input to the
        // little-endian FORMAT before adding.
        byte[] be = new byte[200];
        for (int i = 0; i < 100; i++) {
            SoundUtil.intToBytes16(-300, be, 2 * i, true);
        }
        mix = new MixingAudioInputStream(FORMAT,
                Arrays.asList(constant(100, 100, FORMAT), new AudioInputStream(new ByteArrayInputStream(be), bigEndian, 100)));
        // 100 + (−300) = −200 only if the big-endian bytes were converted rather than read as
        // little-endian.
        assertEquals(-200, sample(mix.readAllBytes(), 10));
    }

    @Test
    public void markAndResetKeepLengths() throws Exception {
        // 16000 frames shortened to 1000 ms, which the assertions below show is 8000 frames.
        ShortenAudioInputStream shorten = new ShortenAudioInputStream(constant(1, 16000, FORMAT), 1000);
        // Reads 2000 frames before marking, so the mark sits inside the stream.
        shorten.read(new byte[4000]);
        shorten.mark(100000);
        // getFrameLength stays the total length, not what is left to read.
        assertEquals(8000, shorten.getFrameLength());
        shorten.read(new byte[4000]);
        shorten.reset();
        // After reset the position is back at frame 2000: 6000 frames, 12000 bytes, remain.
        assertEquals(12000, shorten.available());

        // 100 ms of delay is 800 silent frames, exactly the 1600 bytes read next, so the mark
        // falls at the boundary between silence and sound.
        DelayAudioInputStream delay = new DelayAudioInputStream(constant(1, 1000, FORMAT), 100);
        delay.read(new byte[1600]);
        delay.mark(100000);
        int available = delay.available();
        delay.read(new byte[100]);
        delay.reset();
        // reset has to restore both the delay's own position and the wrapped stream's, or
        // available would differ.
        assertEquals(available, delay.available());
    }

    @Test
    public void shortensOverShortReads() throws Exception {
        byte[] data = new byte[32000];
        // Hands out at most 100 bytes per read, so a short read must not be taken for the end of
        // the stream.
        InputStream trickle = new FilterInputStream(new ByteArrayInputStream(data)) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        AudioInputStream source = new AudioInputStream(trickle, FORMAT, 16000);
        // 8000 frames, 16000 bytes, must still come out in full over these short reads.
        assertEquals(16000, new ShortenAudioInputStream(source, 1000).readAllBytes().length);
        // appended after a first stream read 100 bytes at a time, which is not its end
        InputStream first = new FilterInputStream(new ByteArrayInputStream(new byte[2000])) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 100));
            }
        };
        // The first stream reaches frame 1000 only after 20 reads of 100 bytes; 4000 bytes in
        // total is 2000 frames.
        byte[] appended = new AppendAudioInputStream(new AudioInputStream(first, FORMAT, 1000), constant(1, 1000, FORMAT)).readAllBytes();
        assertEquals(4000, appended.length);
        // Frame 1000 is the first frame of the second stream, whose samples are 1.
        assertEquals(1, sample(appended, 1000));
    }

    @Test
    public void editsStreamsOfUnknownLength() throws Exception {
        ShortenAudioInputStream shorten = new ShortenAudioInputStream(
                new AudioInputStream(constant(1, 16000, FORMAT), FORMAT, AudioSystem.NOT_SPECIFIED), 1000);
        // The shortened length is still known, 8000 frames, since the cut bounds it whatever the
        // source length.
        assertEquals(8000, shorten.getFrameLength());
        assertEquals(16000, shorten.readAllBytes().length);
        // With an unknown source length, the delayed length stays unknown.
        assertEquals(AudioSystem.NOT_SPECIFIED, new DelayAudioInputStream(
                new AudioInputStream(constant(1, 100, FORMAT), FORMAT, AudioSystem.NOT_SPECIFIED), 500).getFrameLength());
        // a fade-in, and no fade-out where the end is unknown
        byte[] faded = new FadeAudioInputStream(
                new AudioInputStream(constant(1000, 16000, FORMAT), FORMAT, AudioSystem.NOT_SPECIFIED), 1, 1, 1f).readAllBytes();
        // The fade-in needs only the start: halfway through the first second the sample is 1000 /
        // 2.
        assertEquals(500, sample(faded, 4000), 2);
        // Without a known end there is no fade-out, so the last frame keeps its full value.
        assertEquals(1000, sample(faded, 15999));
    }

    @Test
    public void keepsMetaDataInsideTheWave() throws Exception {
        File file = tmp.newFile("meta.wav");
        // 8001 frames, 16002 bytes of sound, which the checks below expect to survive both
        // metadata writes unchanged.
        AudioSystem.write(constant(7, 8001, FORMAT), AudioFileFormat.Type.WAVE, file);
        Map<String, Object> metaData = new HashMap<String, Object>();
        metaData.put("text", "Bonjour,\nvous êtes bien chez C3T");
        metaData.put("delay", 2);
        // Saving twice with a changed delay must replace the earlier entry, not add a second one.
        SoundUtil.saveMetaData(file, metaData);
        metaData.put("delay", 3);
        SoundUtil.saveMetaData(file, metaData);

        Map<String, String> loaded = SoundUtil.loadMetaData(file);
        // Two keys, with the number read back as the string "3"; the newline and the accented
        // character in the text come back intact.
        assertEquals(2, loaded.size());
        assertEquals("Bonjour,\nvous êtes bien chez C3T", loaded.get("text"));
        assertEquals("3", loaded.get("delay"));
        // the sound itself is unchanged, the RIFF size matches the file
        AudioInputStream in = AudioSystem.getAudioInputStream(file);
        assertEquals(8001, in.getFrameLength());
        byte[] data = in.readAllBytes();
        assertEquals(16002, data.length);
        assertEquals(7, sample(data, 8000));
        byte[] header = Arrays.copyOf(java.nio.file.Files.readAllBytes(file.toPath()), 8);
        // The RIFF chunk size at byte offset 4, little-endian, counts everything after the first 8
        // bytes, so it must follow the file's length once metadata is added.
        assertEquals(file.length() - 8, SoundUtil.bytesToInt32(header, 4, false));

        File other = tmp.newFile("stereo.wav");
        // A 2-channel file fails the 8000 Hz 16-bit mono check and holds no metadata, for which
        // loadMetaData gives an empty map.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[400]), new AudioFormat(8000, 16, 2, true, false), 100),
                AudioFileFormat.Type.WAVE, other);
        assertFalse(SoundUtil.check8000Hz16BitsMono(other));
        assertTrue(SoundUtil.loadMetaData(other).isEmpty());
        // A null file gives a duration of -1 rather than an exception.
        assertEquals(-1, SoundUtil.getDuration((File) null));
    }

    @Test
    public void readsSamplesOfTheFormat() throws Exception {
        // The same four bytes are read under two formats.
        byte[] data = {(byte) 0x80, 0x01, (byte) 0xFF, 0x7F};
        // Unsigned 8-bit stereo: samples are centered by subtracting 128, so 0x80 gives 0 and 0x01
        // gives −127.
        AudioInputStream unsigned = new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 8000, 8, 2, 2, 8000, false), 2);
        assertArrayEquals(new int[] {0, -127}, SoundUtil.readSamples(unsigned));
        AudioInputStream signed = new AudioInputStream(new ByteArrayInputStream(data), new AudioFormat(8000, 16, 2, true, true), 1);
        // Signed 16-bit big-endian stereo: one frame of two samples, 0x8001 and 0xFF7F read as
        // shorts, −32767 and −129.
        assertArrayEquals(new int[] {(short) 0x8001, (short) 0xFF7F}, SoundUtil.readSamples(signed));
    }
}
