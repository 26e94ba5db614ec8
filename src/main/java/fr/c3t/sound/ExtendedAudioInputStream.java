/*
 * Base for the stream modifiers: it wraps an AudioInputStream and forwards each read, skip, mark,
 * reset, length and close call to it unchanged. A subclass overrides only the calls it changes and
 * reaches the source through super. The superclass is given an empty byte array, so all data comes
 * from the wrapped stream.
 */
package fr.c3t.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;

/**
 * Set of modifications that can be made on a sound.
 * 
 */
public abstract class ExtendedAudioInputStream extends AudioInputStream {
    private AudioInputStream audioInputStream;
    
    public ExtendedAudioInputStream(AudioInputStream audioInputStream) {
        // The format and frame length are copied from the source so the superclass fields match
        // it.
        super(new ByteArrayInputStream(new byte[0]), audioInputStream.getFormat(), audioInputStream.getFrameLength());
        this.audioInputStream = audioInputStream;
    }
    
    public int read() throws IOException {
        return audioInputStream.read();
    }
    
    public int read(byte[] b, int off, int len) throws IOException {
        return audioInputStream.read(b, off, len);
    }
    
    public long getFrameLength() {
        return audioInputStream.getFrameLength();
    }
    
    public long skip(long n) throws IOException {
        return audioInputStream.skip(n);
    }
    
    public int available() throws IOException {
        return audioInputStream.available();
    }
    
    public void close() throws IOException {
        audioInputStream.close();
    }
    
    public void mark(int readLimit) {
        audioInputStream.mark(readLimit);
    }
    
    public void reset() throws IOException {
        audioInputStream.reset();
    }
    
    public boolean markSupported() {
        return audioInputStream.markSupported();
    }
    
}
