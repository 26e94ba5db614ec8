/*
 * Limits the wrapped stream to a byte window between a start and an end time in milliseconds. The
 * constructor skips the source to the start, and size counts the bytes left before the end. Reads
 * and skips are capped by size and return -1 or 0 once it reaches zero, while mark and reset save
 * and restore size along with the source position.
 */
package fr.c3t.sound;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;

/**
 * This class extends an AudioInputStream in order to shorten a sound, according to the specified length.
 * 
 */
public class ShortenAudioInputStream extends ExtendedAudioInputStream {
    private int size;
    private int originalSize;
    private int markedSize;
    
    
    /**
     * Create an AudioInputStream that will cut the original stream to the specified size.
     */
    public ShortenAudioInputStream(AudioInputStream audioInputStream, long newDuration) throws IOException {
        this(audioInputStream, 0, newDuration);
    }
    
    /**
     * Create an AudioInputStream that will shorten the original stream according to the specified start and end.
     */
    public ShortenAudioInputStream(AudioInputStream audioInputStream, long startTime, long endTime) throws IOException {
        super(audioInputStream);
        // The byte rate is truncated. For example, 44100 frames/s with 4-byte frames gives
        // (int)(44.1 * 4) = 176 bytes per millisecond, so a start of 1000 ms becomes byte 176000.
        int bytesPerMillis = (int) (getFormat().getFrameRate() / 1000f * getFormat().getFrameSize());
        int startIndex = (int) (bytesPerMillis * startTime);
        int endIndex = (int) (bytesPerMillis * endTime);
        int streamEnd = (int) (audioInputStream.getFrameLength() * getFormat().getFrameSize());
        if (endIndex < 0) {
            endIndex = 0;
        } else if (audioInputStream.getFrameLength() >= 0 && endIndex > streamEnd) {
            endIndex = streamEnd;
        }
        // The start is kept within 0..endIndex, so size is never negative.
        if (startIndex < 0) {
            startIndex = 0;
        } else if (startIndex > endIndex) {
            startIndex = endIndex;
        }
        size = endIndex - startIndex;
        originalSize = size;
        markedSize = size;
        audioInputStream.skip(startIndex);
    }
    
    public int read() throws IOException {
        if (size > 0) {
            size--;
            return super.read();
        } else {
            return -1;
        }
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        if (size > 0) {
            int read = super.read(b, off, Math.min(len, size));
            if (read > 0) {
                size -= read;
            }
            return read;
        } else {
            return -1;
        }
    }
    
    public long getFrameLength() {
        // Reports the whole window in frames, however much has already been read.
        return originalSize / getFormat().getFrameSize();
    }
    
    public long skip(long n) throws IOException {
        if (size > 0) {
            if (n <= size) {
                size -= n;
                return super.skip(n);
            } else {
                n = super.skip(size);
                size = 0;
                return n;
            }
        } else {
            return 0;
        }
    }
    
    public int available() throws IOException {
        // Reports the bytes left in the window, whatever the source itself reports.
        return size;
    }
    
    public void mark(int readLimit) {
        // When the window is used up no mark is taken, so reset restores the size saved at the
        // earlier mark.
        if (size > 0) {
            markedSize = size;
            super.mark(readLimit);
        }
    }
    
    public void reset() throws IOException {
        super.reset();
        size = markedSize;
    }
}
