package fr.c3t.sound;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;

/**
 * Sound helpers: sample conversions, format check, durations and meta data kept inside .wav files.
 * <p>
 * The meta data are stored in a RIFF chunk placed after the data chunk (readers stop at the end of the data chunk),
 * as a sequence of UTF-8 strings ended by a zero byte: key, value, key, value...
 */
public class SoundUtil {
    private static Logger logger = Logger.getLogger(SoundUtil.class);

    /** Identifier of the RIFF chunk holding the meta data. */
    private static final String META_DATA_CHUNK = "c3tm";

    private SoundUtil() {
    }

    /**
     * Decodes a signed 16 bits sample.
     */
    public static int bytesToInt16(byte[] buffer, int offset, boolean bigEndian) {
        // The high byte is left unmasked so its sign extends into the int; the low byte is masked.
        // Example, big endian 0xFF 0xFE gives (-1 << 8) | 0xFE = -2.
        return bigEndian
                ? (buffer[offset] << 8) | (buffer[offset + 1] & 0xFF)
                : (buffer[offset + 1] << 8) | (buffer[offset] & 0xFF);
    }

    /**
     * Decodes a signed 24 bits sample.
     */
    public static int bytesToInt24(byte[] buffer, int offset, boolean bigEndian) {
        // Only the top byte carries the sign, so big endian 0x80 0x00 0x00 gives -8388608, the
        // lowest 24 bits value.
        return bigEndian
                ? (buffer[offset] << 16) | ((buffer[offset + 1] & 0xFF) << 8) | (buffer[offset + 2] & 0xFF)
                : (buffer[offset + 2] << 16) | ((buffer[offset + 1] & 0xFF) << 8) | (buffer[offset] & 0xFF);
    }

    /**
     * Decodes a signed 32 bits sample.
     */
    public static int bytesToInt32(byte[] buffer, int offset, boolean bigEndian) {
        return bigEndian
                ? (buffer[offset] << 24) | ((buffer[offset + 1] & 0xFF) << 16) | ((buffer[offset + 2] & 0xFF) << 8) | (buffer[offset + 3] & 0xFF)
                : (buffer[offset + 3] << 24) | ((buffer[offset + 2] & 0xFF) << 16) | ((buffer[offset + 1] & 0xFF) << 8) | (buffer[offset] & 0xFF);
    }

    /**
     * Encodes a 16 bits sample, clamped to the 16 bits range.
     */
    public static void intToBytes16(int sample, byte[] buffer, int offset, boolean bigEndian) {
        // Out of range values saturate instead of wrapping: 40000 is written as 32767, -40000 as
        // -32768.
        intToBytes(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)), buffer, offset, 2, bigEndian);
    }

    /**
     * Encodes a 24 bits sample, clamped to the 24 bits range.
     */
    public static void intToBytes24(int sample, byte[] buffer, int offset, boolean bigEndian) {
        // Same saturation on 24 bits: anything above 0x7FFFFF is written as 0x7FFFFF.
        intToBytes(Math.max(-0x800000, Math.min(0x7FFFFF, sample)), buffer, offset, 3, bigEndian);
    }

    /**
     * Encodes a 32 bits sample.
     */
    public static void intToBytes32(int sample, byte[] buffer, int offset, boolean bigEndian) {
        intToBytes(sample, buffer, offset, 4, bigEndian);
    }

    private static void intToBytes(int sample, byte[] buffer, int offset, int bytes, boolean bigEndian) {
        for (int i = 0; i < bytes; i++) {
            // Byte i holds bits 8*i to 8*i+7, and big endian puts it at the far end. Example,
            // 0x1234 on 2 bytes gives 0x34 0x12 little endian, 0x12 0x34 big endian. The cast
            // drops the higher bits.
            buffer[offset + (bigEndian ? bytes - 1 - i : i)] = (byte) (sample >> (8 * i));
        }
    }

    /**
     * Reads the next frame of the stream: one sample per channel (PCM, signed or not, any endianness).
     * @throws EOFException at the end of the stream.
     */
    public static int[] readSamples(AudioInputStream audioInputStream) throws IOException {
        AudioFormat format = audioInputStream.getFormat();
        // Sample bits are rounded up to whole bytes, e.g. 12 bits are read as 2 bytes; anything
        // above 3 bytes falls to the 4 bytes default case.
        int size = (format.getSampleSizeInBits() + 7) / 8;
        byte[] buffer = new byte[format.getFrameSize()];
        int read = 0;
        // read may return fewer bytes than asked, so loop until the frame is full; a partial frame
        // at the end is dropped with the EOFException.
        while (read < buffer.length) {
            int n = audioInputStream.read(buffer, read, buffer.length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        int[] samples = new int[format.getChannels()];
        for (int channel = 0; channel < samples.length; channel++) {
            // Channels are interleaved inside the frame: stereo 16 bits has a 4 bytes frame, so
            // channel 1 starts at 1 * 4 / 2 = 2.
            int offset = channel * buffer.length / samples.length;
            int sample;
            switch (size) {
                case 1 :
                    // The byte is sign extended here, so an unsigned byte comes out as its signed
                    // pattern until the correction below.
                    sample = buffer[offset];
                    break;
                case 2 :
                    sample = bytesToInt16(buffer, offset, format.isBigEndian());
                    break;
                case 3 :
                    sample = bytesToInt24(buffer, offset, format.isBigEndian());
                    break;
                default :
                    sample = bytesToInt32(buffer, offset, format.isBigEndian());
            }
            if (AudioFormat.Encoding.PCM_UNSIGNED.equals(format.getEncoding())) {
                // the sign bit of an unsigned sample is the offset of its range
                int shift = 32 - 8 * size;
                // Move the sample's top bit to bit 31, flip it, then shift back with sign
                // extension. For 8 bits: 0xFF gives 127, 0x80 gives 0, 0x00 gives -128.
                sample = ((sample << shift) ^ Integer.MIN_VALUE) >> shift;
            }
            samples[channel] = sample;
        }
        return samples;
    }

    /**
     * @return true if the file is a PCM signed 8000 Hz, 16 bits, mono sound.
     */
    public static boolean check8000Hz16BitsMono(File file) {
        try {
            AudioFormat format = AudioSystem.getAudioFileFormat(file).getFormat();
            return AudioFormat.Encoding.PCM_SIGNED.equals(format.getEncoding())
                    && format.getSampleRate() == 8000f
                    && format.getSampleSizeInBits() == 16
                    && format.getChannels() == 1;
        } catch (Exception e) {
            // Any failure, including an unreadable or unsupported file, counts as a wrong format.
            logger.warn("cannot read the format of " + file + " ?!", e);
            return false;
        }
    }

    /**
     * @return the duration of the sound file in seconds, -1 if unknown.
     */
    public static int getDuration(File file) {
        long duration = getDurationInMillis(file);
        // Truncated to whole seconds: 2999 ms gives 2.
        return duration < 0 ? -1 : (int) (duration / 1000);
    }

    /**
     * @return the duration of the stream in seconds, -1 if unknown; the stream is not read.
     */
    public static int getDuration(AudioInputStream audioInputStream) {
        long frames = audioInputStream.getFrameLength();
        float rate = audioInputStream.getFormat().getFrameRate();
        // Frame length and rate are NOT_SPECIFIED (-1) when unknown. Example, 12000 frames at 8000
        // Hz gives 1.
        return frames < 0 || rate <= 0 ? -1 : (int) (frames / rate);
    }

    /**
     * @return the duration of the sound file in milliseconds, -1 if unknown.
     */
    public static long getDurationInMillis(File file) {
        if (file == null) {
            return -1;
        }
        try {
            AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(file);
            long frames = fileFormat.getFrameLength();
            float rate = fileFormat.getFormat().getFrameRate();
            // Multiplied by 1000 as a long before the float division so fractions of a second are
            // kept: 12000 frames at 8000 Hz gives 1500.
            return frames < 0 || rate <= 0 ? -1 : (long) (frames * 1000 / rate);
        } catch (Exception e) {
            logger.warn("cannot get the duration of " + file + " ?!", e);
            return -1;
        }
    }

    /**
     * Stores the meta data inside the .wav file (values by {@link String#valueOf(Object)}), replacing those it had.
     */
    public static void saveMetaData(File file, Map<String, ?> metaData) {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long metaDataChunk = findMetaDataChunk(raf);
            // A meta data chunk is cut away only when it ends at or after the end of the file; an
            // earlier one stays in place and the new chunk is appended after it, which loading
            // then finds as the last one.
            if (metaDataChunk > 0 && metaDataChunk + 8 + align(readInt(raf, metaDataChunk + 4)) >= raf.length()) {
                // our own chunk is the last one: overwrite it
                raf.setLength(metaDataChunk);
            }
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            // Loading splits on zero bytes, so neither keys nor values may contain one; a null
            // value is written as "null".
            for (Map.Entry<String, ?> entry : metaData.entrySet()) {
                content.write(entry.getKey().getBytes(StandardCharsets.UTF_8));
                content.write(0);
                content.write(String.valueOf(entry.getValue()).getBytes(StandardCharsets.UTF_8));
                content.write(0);
            }
            // RIFF chunks start on even offsets.
            long offset = align(raf.length());
            raf.seek(offset);
            raf.write(META_DATA_CHUNK.getBytes(StandardCharsets.US_ASCII));
            writeInt(raf, content.size());
            raf.write(content.toByteArray());
            // The pad byte keeps the next chunk on an even offset; it is not counted in the chunk
            // size written above.
            if (content.size() % 2 != 0) {
                raf.write(0);
            }
            raf.seek(4);
            // The RIFF size covers everything after the "RIFF" id and this size field, hence minus
            // 8.
            writeInt(raf, (int) (raf.length() - 8));
        } catch (IOException e) {
            // Failures, including a file that is not RIFF, are logged and not passed to the
            // caller.
            logger.error("cannot save meta data into " + file + " ?!", e);
        }
    }

    /**
     * @return the meta data stored inside the .wav file, an empty map if none.
     */
    public static Map<String, String> loadMetaData(File file) throws IOException {
        Map<String, String> metaData = new HashMap<String, String>();
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            long chunk = findMetaDataChunk(raf);
            if (chunk > 0) {
                // readInt leaves the file pointer just after the size field, where the content
                // starts, so readFully reads the content.
                byte[] content = new byte[readInt(raf, chunk + 4)];
                raf.readFully(content);
                String key = null;
                int start = 0;
                for (int i = 0; i < content.length; i++) {
                    // Each zero byte ends a string; strings alternate key, value. A trailing key
                    // without value and bytes after the last zero are ignored; a repeated key
                    // keeps its last value.
                    if (content[i] == 0) {
                        String s = new String(content, start, i - start, StandardCharsets.UTF_8);
                        if (key == null) {
                            key = s;
                        } else {
                            metaData.put(key, s);
                            key = null;
                        }
                        start = i + 1;
                    }
                }
            }
        }
        return metaData;
    }

    /**
     * @return the offset of the last meta data chunk of the RIFF file, -1 if none.
     */
    private static long findMetaDataChunk(RandomAccessFile raf) throws IOException {
        byte[] id = new byte[4];
        raf.seek(0);
        raf.readFully(id);
        // A non RIFF file throws: loadMetaData passes it on, saveMetaData logs it.
        if (!"RIFF".equals(new String(id, StandardCharsets.US_ASCII))) {
            throw new IOException("not a RIFF file");
        }
        long found = -1;
        // Chunks start after the 12 bytes header: "RIFF", total size, form type.
        long offset = 12;
        // Stops when fewer than 8 bytes remain for a chunk header.
        while (offset + 8 <= raf.length()) {
            raf.seek(offset);
            raf.readFully(id);
            // Chunk sizes are unsigned 32 bits, hence the mask.
            long size = readInt(raf, offset + 4) & 0xFFFFFFFFL;
            if (META_DATA_CHUNK.equals(new String(id, StandardCharsets.US_ASCII))) {
                // No break on a match, so the last chunk with this id wins.
                found = offset;
            }
            offset += 8 + align(size);
        }
        return found;
    }

    private static long align(long size) {
        // Rounds up to even: 7 gives 8, 8 stays 8.
        return size + (size & 1);
    }

    private static int readInt(RandomAccessFile raf, long offset) throws IOException {
        raf.seek(offset);
        // RIFF integers are little endian while RandomAccessFile reads big endian. The pointer is
        // left just after the 4 bytes read.
        return Integer.reverseBytes(raf.readInt());
    }

    private static void writeInt(RandomAccessFile raf, int value) throws IOException {
        // Written at the current file pointer, little endian.
        raf.writeInt(Integer.reverseBytes(value));
    }
}
