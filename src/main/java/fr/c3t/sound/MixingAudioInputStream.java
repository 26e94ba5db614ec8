package fr.c3t.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This class mixes several AudioInputStreams into one: the samples are summed frame by frame (clamped to the sample
 * range). An input of another format is converted first. The stream lasts as long as the longest input.
 * 
 */
public class MixingAudioInputStream extends AudioInputStream {
    private List<AudioInputStream> streams = new ArrayList<AudioInputStream>();
    private List<AudioInputStream> activeStreams;
    private List<AudioInputStream> markedStreams;

    public MixingAudioInputStream(AudioFormat format, Collection<AudioInputStream> audioInputStreams) {
        super(new ByteArrayInputStream(new byte[0]), format, 0);
        for (AudioInputStream stream : audioInputStreams) {
            if (!stream.getFormat().matches(format)) {
                stream = AudioSystem.getAudioInputStream(format, stream);
            }
            streams.add(stream);
            if (stream.getFrameLength() == AudioSystem.NOT_SPECIFIED || frameLength == AudioSystem.NOT_SPECIFIED) {
                frameLength = AudioSystem.NOT_SPECIFIED;
            } else {
                frameLength = Math.max(frameLength, stream.getFrameLength());
            }
        }
        activeStreams = new ArrayList<AudioInputStream>(streams);
    }

    public int read() throws IOException {
        if (frameSize != 1) {
            throw new IOException("cannot read a single byte if frame size > 1");
        }
        byte[] b = new byte[1];
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xFF;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        len -= len % frameSize;
        int sampleSize = frameSize / format.getChannels();
        long[] sums = new long[len / sampleSize];
        byte[] buffer = new byte[len];
        int mixed = -1;
        for (Iterator<AudioInputStream> it = activeStreams.iterator(); it.hasNext();) {
            AudioInputStream stream = it.next();
            int read = 0;
            while (read < len) {
                int n = stream.read(buffer, read, len - read);
                if (n == -1) {
                    it.remove();
                    break;
                }
                read += n;
            }
            read -= read % frameSize;
            for (int i = 0; i < read / sampleSize; i++) {
                sums[i] += decode(buffer, i * sampleSize);
            }
            mixed = Math.max(mixed, read);
        }
        if (mixed <= 0) {
            return len == 0 ? 0 : -1;
        }
        for (int i = 0; i < mixed / sampleSize; i++) {
            encode(sums[i], b, off + i * sampleSize);
        }
        return mixed;
    }

    private long decode(byte[] buffer, int offset) {
        AudioFormat.Encoding encoding = format.getEncoding();
        boolean bigEndian = format.isBigEndian();
        if (AudioFormat.Encoding.ULAW.equals(encoding)) {
            return ulawToLinear(buffer[offset]);
        } else if (AudioFormat.Encoding.ALAW.equals(encoding)) {
            return alawToLinear(buffer[offset]);
        } else if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)) {
            return (buffer[offset] & 0xFF) - 128;
        }
        switch (format.getSampleSizeInBits()) {
            case 8 :
                return buffer[offset];
            case 16 :
                return SoundUtil.bytesToInt16(buffer, offset, bigEndian);
            case 24 :
                return SoundUtil.bytesToInt24(buffer, offset, bigEndian);
            default :
                return SoundUtil.bytesToInt32(buffer, offset, bigEndian);
        }
    }

    private void encode(long sample, byte[] buffer, int offset) {
        AudioFormat.Encoding encoding = format.getEncoding();
        boolean bigEndian = format.isBigEndian();
        if (AudioFormat.Encoding.ULAW.equals(encoding)) {
            buffer[offset] = linearToUlaw((int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        } else if (AudioFormat.Encoding.ALAW.equals(encoding)) {
            buffer[offset] = linearToAlaw((int) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
        } else if (AudioFormat.Encoding.PCM_UNSIGNED.equals(encoding)) {
            buffer[offset] = (byte) (Math.max(-128, Math.min(127, sample)) + 128);
        } else {
            switch (format.getSampleSizeInBits()) {
                case 8 :
                    buffer[offset] = (byte) Math.max(-128, Math.min(127, sample));
                    break;
                case 16 :
                    SoundUtil.intToBytes16((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sample)), buffer, offset, bigEndian);
                    break;
                case 24 :
                    SoundUtil.intToBytes24((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sample)), buffer, offset, bigEndian);
                    break;
                default :
                    SoundUtil.intToBytes32((int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, sample)), buffer, offset, bigEndian);
            }
        }
    }

    /** G.711 µ-law to 16 bits linear. */
    private static int ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int magnitude = ((((u & 0x0F) << 3) + 0x84) << ((u & 0x70) >> 4)) - 0x84;
        return (u & 0x80) != 0 ? -magnitude : magnitude;
    }

    /** 16 bits linear to G.711 µ-law. */
    private static byte linearToUlaw(int sample) {
        int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (magnitude & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    /** G.711 A-law to 16 bits linear. */
    private static int alawToLinear(byte alaw) {
        int a = (alaw ^ 0x55) & 0xFF;
        int exponent = (a & 0x70) >> 4;
        int magnitude = ((a & 0x0F) << 4) + 8;
        if (exponent != 0) {
            magnitude = (magnitude + 0x100) << (exponent - 1);
        }
        return (a & 0x80) != 0 ? magnitude : -magnitude;
    }

    /** 16 bits linear to G.711 A-law. */
    private static byte linearToAlaw(int sample) {
        int magnitude = sample >> 3;
        int mask = 0xD5;
        if (magnitude < 0) {
            mask = 0x55;
            magnitude = -magnitude - 1;
        }
        int exponent = 0;
        while (exponent < 8 && magnitude > (0x20 << exponent) - 1) {
            exponent++;
        }
        if (exponent == 8) {
            return (byte) (0x7F ^ mask);
        }
        return (byte) (((exponent << 4) | ((exponent < 2 ? magnitude >> 1 : magnitude >> exponent) & 0x0F)) ^ mask);
    }

    public long skip(long n) throws IOException {
        long skipped = 0;
        for (AudioInputStream stream : activeStreams) {
            skipped = Math.max(skipped, stream.skip(n));
        }
        return skipped;
    }

    public int available() throws IOException {
        int available = 0;
        for (AudioInputStream stream : activeStreams) {
            available = Math.max(available, stream.available());
        }
        return available;
    }

    public void close() throws IOException {
        for (AudioInputStream stream : streams) {
            stream.close();
        }
    }

    public void mark(int readLimit) {
        markedStreams = new ArrayList<AudioInputStream>(activeStreams);
        for (AudioInputStream stream : activeStreams) {
            stream.mark(readLimit);
        }
    }

    public void reset() throws IOException {
        if (markedStreams != null) {
            activeStreams = new ArrayList<AudioInputStream>(markedStreams);
        }
        for (AudioInputStream stream : activeStreams) {
            stream.reset();
        }
    }

    public boolean markSupported() {
        for (AudioInputStream stream : streams) {
            if (!stream.markSupported()) {
                return false;
            }
        }
        return true;
    }

}
