/*
 * Puts a run of zero bytes, sized from a delay in milliseconds, in front of the wrapped stream.
 * blankSize counts the silent bytes still to deliver, and each read or skip takes from it before
 * passing the rest to the wrapped stream. mark and reset save and restore that counter along with
 * the wrapped stream's own mark.
 */
package fr.c3t.sound;

import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This class extends an AudioInputStream in order to add a blank segment, placed at the beginning of the stream.
 * 
 */
public class DelayAudioInputStream extends ExtendedAudioInputStream {
    private int blankSize;
    private int originalBlankSize;
    /**
     * Kept in frames so getFrameLength can add the delay to the wrapped stream's length.
     */
    private long blankFrames;
    
    public DelayAudioInputStream(AudioInputStream audioInputStream, long delay) {
        super(audioInputStream);
        if (delay > 0) {
            // The frame rate is truncated to a whole number first. For example, 44100 frames/s and
            // a 500 ms delay give 44100*500/1000 = 22050 blank frames, which is 88200 bytes with
            // 4-byte frames.
            blankFrames = (long) getFormat().getFrameRate() * delay / 1000;
            blankSize = (int) blankFrames * getFormat().getFrameSize();
        }
        // A delay of 0 or less leaves the counters at 0, so the stream behaves like the wrapped
        // one.
        originalBlankSize = blankSize;
    }
    
    public int read() throws IOException {
        if (blankSize > 0) {
            blankSize--;
            return 0;
        } else {
            return super.read();
        }
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (blankSize > 0) {
            if (len <= blankSize) {
                blankSize -= len;
                Arrays.fill(b, off, off + len, (byte) 0);
                return len;
            } else {
                // A request longer than the remaining silence gets the rest of the zeros first,
                // then audio in the space left. If the wrapped stream is at its end, only the zero
                // count is returned.
                Arrays.fill(b, off, off + blankSize, (byte) 0);
                int read = super.read(b, off + blankSize, len - blankSize);
                if (read != -1) {
                    read += blankSize;
                } else {
                    read = blankSize;
                }
                blankSize = 0;
                return read;
            }
        } else {
            return super.read(b, off, len);
        }
    }
    
    public long getFrameLength() {
        return super.getFrameLength() == AudioSystem.NOT_SPECIFIED ? AudioSystem.NOT_SPECIFIED : super.getFrameLength() + blankFrames;
    }
    
    public long skip(long n) throws IOException {
        if (blankSize > 0) {
            if (n <= blankSize) {
                blankSize -= n;
                return n;
            } else {
                // The blank bytes are counted in and cleared only when the wrapped stream skipped
                // something. Otherwise its count is returned and the silence stays pending.
                n = super.skip(n - blankSize);
                if (n > 0) {
                    n += blankSize;
                    blankSize = 0;
                }
                return n;
            }
        } else {
            return super.skip(n);
        }
    }
    
    public int available() throws IOException {
        return super.available() + blankSize;
    }
    
    public void mark(int readLimit) {
        if (blankSize > 0) {
            // Stores the number of silent bytes left at the mark for reset. The wrapped stream is
            // marked only with the limit left after those bytes, and not at all when the silence
            // alone uses up the limit.
            originalBlankSize = blankSize;
            if (readLimit > blankSize) {
                super.mark(readLimit - blankSize);
            }
        } else {
            originalBlankSize = 0;
            super.mark(readLimit);
        }
    }
    
    public void reset() throws IOException {
        super.reset();
        blankSize = originalBlankSize;
    }
    
}
