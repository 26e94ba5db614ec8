/*
 * Chains two audio streams so that reads drain the first stream until it reports end of data and
 * then continue from the second, with the first stream's format. The superclass wraps an empty
 * byte array, so every read, skip, mark and availability call is routed by hand to the two wrapped
 * streams. firstStreamFinished records which of them is current.
 */
package fr.c3t.sound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * This class extends an AudioInputStream by appending a second AudioInputStream on the end of it.
 * 
 */
public class AppendAudioInputStream extends AudioInputStream {
    private AudioInputStream firstStream;
    private AudioInputStream secondStream;
    /**
     * Set once the first stream returns -1 from a read or skips nothing. From then on calls go
     * straight to the second stream, until reset rewinds to a mark taken on the first.
     */
    private boolean firstStreamFinished;
    private boolean firstStreamMarked;
    
    public AppendAudioInputStream(AudioInputStream firstStream, AudioInputStream secondStream) {
        // The empty ByteArrayInputStream only satisfies the superclass constructor and no data is
        // read from it. The frame length given here is replaced by the getFrameLength override.
        super(new ByteArrayInputStream(new byte[0]), firstStream.getFormat(), firstStream.getFrameLength());
        this.firstStream = firstStream;
        this.secondStream = secondStream;
    }
    
    public int read() throws IOException {
        if (!firstStreamFinished) {
            int read = firstStream.read();
            if (read != -1) {
                return read;
            } else {
                firstStreamFinished = true;
            }
        }
        return secondStream.read();
    }

    public int read(byte[] b, int off, int len) throws IOException {
        int read = 0;
        if (!firstStreamFinished) {
            // A read of 0 or a partial count is returned as is. The second stream is only touched
            // in the call that sees -1 from the first, so one call does not mix bytes from both
            // streams.
            read = firstStream.read(b, off, len);
            if (read != -1) {
                return read;
            } else {
                firstStreamFinished = true;
                read = 0;
            }
        }
        // read is always 0 here, so the second stream fills the buffer from off.
        int secondRead = secondStream.read(b, off + read, len - read);
        if (secondRead == -1) {
            // end of both streams: keep the bytes already read from the first one
            return read > 0 ? read : -1;
        }
        return read + secondRead;
    }
    
    public long getFrameLength() {
        // The combined length is the sum of both, e.g. 44100 + 22050 frames gives 66150. If either
        // side is NOT_SPECIFIED, the total is unknown too.
        return firstStream.getFrameLength() == AudioSystem.NOT_SPECIFIED || secondStream.getFrameLength() == AudioSystem.NOT_SPECIFIED
                ? AudioSystem.NOT_SPECIFIED : firstStream.getFrameLength() + secondStream.getFrameLength();
    }
    
    public long skip(long n) throws IOException {
        long skip = 0;
        if (!firstStreamFinished) {
            skip = firstStream.skip(n);
            // Any positive skip on the first stream is returned without touching the second. Only
            // a skip of 0 for a non-zero n marks the first stream finished and passes the whole n
            // to the second.
            if (skip == n || skip > 0) {
                return skip;
            } else {
                firstStreamFinished = true;
            }
        }
        return skip + secondStream.skip(n - skip);
    }
    
    public int available() throws IOException {
        return firstStream.available() + secondStream.available();
    }
    
    public void close() throws IOException {
        firstStream.close();
        secondStream.close();
    }
    
    /**
     * Both streams are marked so reset can rewind whichever is current. Once the first stream is
     * finished, only the second is marked.
     */
    public void mark(int readLimit) {
        if (!firstStreamFinished) {
            firstStream.mark(readLimit);
            firstStreamMarked = true;
        }
        secondStream.mark(readLimit);
    }
    
    public void reset() throws IOException {
        // Rewinding the first stream makes it current again. The second stream is reset as well,
        // so it goes back to its own mark.
        if (firstStreamMarked) {
            firstStreamFinished = false;
            firstStream.reset();
        }
        secondStream.reset();
    }
    
    public boolean markSupported() {
        return firstStream.markSupported() && secondStream.markSupported();
    }
    
}
