package fr.c3t.log4j;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * An output stream that sends each line written into it to log4j (logger "System.err", level ERROR). Used with
 * <code>System.setErr(new PrintStream(new LoggingOutputStream(), true))</code>.
 */
public class LoggingOutputStream extends OutputStream {
    private static Logger logger = Logger.getLogger("System.err");

    /** the bytes of the line being written */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public synchronized void write(int b) {
        if (b == '\n') {
            flush();
        } else if (b != '\r') {
            buffer.write(b);
        }
    }

    /**
     * Log the pending line, if not empty.
     */
    public synchronized void flush() {
        if (buffer.size() > 0) {
            String line = buffer.toString();
            buffer.reset();
            logger.error(line);
        }
    }

    public void close() {
        flush();
    }
}
