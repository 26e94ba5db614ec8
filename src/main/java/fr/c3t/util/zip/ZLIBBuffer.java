package fr.c3t.util.zip;

import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.log4j.Logger;

/**
 * The <code>ZLIBBuffer</code> provides utility zlib data <i>{@link java.util.zip.Deflater#deflate(byte[]) deflate}</i> and
 * <i>{@link java.util.zip.Inflater#inflate(byte[]) inflate}</i> methods interface.
 * This class is useful when handling <i>temporary</i> (<i>ie</i> not <i>known in advance</i>) uncompressed data size.
 *
 */
public class ZLIBBuffer {

    /**
     * Logs once per buffer growth, at info level.
     */
    private static Logger logger = Logger.getLogger(ZLIBBuffer.class);

    /** Deflater instance */
    private Deflater deflater;

    /** Inflater instance */
    private Inflater inflater;

    /** Internal buffer */
    private byte[] buffer;

    /** Buffer filled data length */
    private int length;

    /**
     * Constructor used to create a ZLIBBuffer instance with an internally
     * initialized buffer of default (512 bytes) length.
     */
    public ZLIBBuffer() {
        this(512);
    }

    /**
     * Constructor used to create a ZLIBBuffer instance with an internally
     * initialized buffer of given length.
     * @param bufferLength the internal (initial) buffer length
     */
    public ZLIBBuffer(int bufferLength) {
        // The deflater and inflater are created once and reset before each call, so one instance
        // holds one result at a time and each call overwrites the previous one.
        deflater = new Deflater();
        inflater = new Inflater();
        buffer = new byte[bufferLength];
    }

    /**
     * Entirely deflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly deflated data.
     *
     * @param in the uncompressed data buffer bytes
     */
    public void deflate(byte[] in) {
        deflate(in, 0, in.length);
    }

    /**
     * Entirely deflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly deflated data.
     *
     * @param in the uncompressed data buffer bytes
     * @param off the start offset of data buffer bytes
     * @param len the length of data buffer bytes
     */
    public void deflate(byte[] in, int off, int len) {
        deflate(in, off, len, -1, 0);
    }

    /**
     * Entirely deflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly deflated data.
     *
     * @param in the uncompressed data buffer bytes
     * @param off the start offset of data buffer bytes
     * @param len the length of data buffer bytes
     * @param level the compression level (0=no compression...)
     */
    public void deflate(byte[] in, int off, int len, int level) {
        deflate(in, off, len, level, 0);
    }

    /**
     * Entirely deflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly deflated data.
     *
     * @param in the uncompressed data buffer bytes
     * @param off the start offset of data buffer bytes
     * @param len the length of data buffer bytes
     * @param level the compression level (0=no compression...)
     * @param internalOffset the writing offset within internal buffer
     */
    public void deflate(byte[] in, int off, int len, int level, int internalOffset) {
        // Level -1 is Deflater.DEFAULT_COMPRESSION.
        deflater.reset();
        deflater.setLevel(level);
        deflater.setInput(in, off, len);
        deflater.finish();

        // Bytes before internalOffset are kept and copied on growth; internalOffset must not
        // exceed the current buffer length.
        length = internalOffset;
        while (!deflater.finished()) {
            // Growth doubles the buffer, or jumps to len if that is larger: 512 bytes full with
            // len 5000 gives 5000; with len 300 it gives 1024.
            if (length == buffer.length) {
                // just increase buffer size
                byte[] newBuffer = new byte[Math.max(buffer.length << 1, len)];
                System.arraycopy(buffer, 0, newBuffer, 0, length);
                buffer = newBuffer;
                logger.info("buffer size increased to "+buffer.length);
            }
            length += deflater.deflate(buffer, length, buffer.length - length);
        }
    }

    /**
     * Entirely inflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly inflated data.
     *
     * @param in the compressed data buffer bytes
     * @throws DataFormatException if the compressed data is invalid or incomplete
     */
    public void inflate(byte[] in) throws DataFormatException {
        inflate(in, 0, in.length, 0);
    }

    /**
     * Entirely inflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly inflated data.
     *
     * @param in the compressed data buffer bytes
     * @param off the start offset of data buffer bytes
     * @param len the length of data buffer bytes
     * @throws DataFormatException if the compressed data is invalid or incomplete
     */
    public void inflate(byte[] in, int off, int len) throws DataFormatException {
        inflate(in, off, len, 0);
    }

    /**
     * Entirely inflate the given data into the internal buffer. This internal buffer length
     * grows (allocates a bigger buffer) if necessary when filling a newly inflated data.
     *
     * @param in the compressed data buffer bytes
     * @param off the start offset of data buffer bytes
     * @param len the length of data buffer bytes
     * @param internalOffset the writing offset within buffer
     * @throws DataFormatException if the compressed data is invalid or incomplete
     */
    public void inflate(byte[] in, int off, int len, int internalOffset) throws DataFormatException {
        inflater.reset();
        inflater.setInput(in, off, len);

        int read;
        length = internalOffset;
        while (!inflater.finished()) {
            // Growth only doubles here: 512, 1024, 2048 and so on.
            if (length == buffer.length) {
                // just increase buffer size
                byte[] newBuffer = new byte[buffer.length << 1];
                System.arraycopy(buffer, 0, newBuffer, 0, length);
                buffer = newBuffer;
                logger.info("buffer size increased to "+buffer.length);
            }
            read = inflater.inflate(buffer, length, buffer.length - length);
            // A zero return means the inflater needs more input, for example truncated data, or a
            // preset dictionary. Without this check the loop would never end.
            if (read <= 0) {
                throw new DataFormatException("buffer is incomplete");
            }
            length += read;
        }
    }

    /**
     * Get direct internal buffer instance.
     * @return the internal buffer
     */
    public byte[] getBuffer() {
        // This is the live array. It is replaced when the buffer grows, so a reference kept across
        // a later deflate or inflate may be stale. Only the first getLength() bytes are current.
        return buffer;
    }

    /**
     * Get currently filled data length within buffer
     * @return buffer data length
     */
    public int getLength() {
        return length;
    }

    /**
     * Return a new copy array of filled buffer data
     * (byte array with exactly currently used buffer length)
     * @return the buffer data copy array
     */
    public byte[] getBufferCopy() {
        byte[] copy = new byte[getLength()];
        System.arraycopy(buffer, 0, copy, 0, copy.length);
        return copy;
    }
}
