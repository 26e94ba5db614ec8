package fr.c3t.io;

import fr.c3t.util.CheckArgument;
import fr.c3t.util.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Util class for streams handling.
 */
public abstract class StreamUtil {

    private static Logger logger = Logger.getLogger(StreamUtil.class);

    /** 128 KB */
    protected static final int COPY_STREAM_BUFFER_SIZE = 128 * 1024;

    /**
     * Identifies the escape character in a string.
     */
    private static final char ESCAPE_CHARACTER = '\\';

    /**
     * Copy stream (all data) (both streams closed)
     * @param inputStream
     * @param outputStream
     * @throws IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        // Reads to end of stream and closes both streams, even when the copy fails.
        copy(inputStream, outputStream, -1, true);
    }

    /**
     * Copy stream
     * @param inputStream
     * @param outputStream
     * @param size (-1 for all data, 0 for nothing)
     * @throws IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream, int size) throws IOException {
        // Copies at most size bytes and leaves both streams open.
        copy(inputStream, outputStream, size, false);
    }

    /**
     * Copy stream
     * @param inputStream
     * @param outputStream
     * @param size size to read (-1 for all data, 0 for nothing)
     * @param close true if both streams have to be closed
     * @throws IOException
     */
    public static void copy(InputStream inputStream, OutputStream outputStream, int size, boolean close) throws IOException {
        try {
            byte[] buffer;
            if (size >= 0) {
                // The buffer never exceeds the bytes requested: size 1000 allocates 1000 bytes,
                // size 200000 allocates 131072.
                buffer = new byte[Math.min(COPY_STREAM_BUFFER_SIZE, size)];
            } else {
                buffer = new byte[COPY_STREAM_BUFFER_SIZE];
            }
            int count = 0;
            // Each read is capped at the bytes still wanted, so nothing past the limit is
            // consumed; a stream shorter than size just ends the copy.
            while (size != 0 && (count = inputStream.read(buffer, 0, size < 0 ? buffer.length : Math.min(buffer.length, size))) != -1) {
                // A null output discards what is read, which skips size bytes of input.
                if (outputStream != null) {
                    outputStream.write(buffer, 0, count);
                }
                if (size > 0) {
                    size -= count;
                }
            }
        } finally {
            if (close) {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            }
        }
    }

    /**
     * Closes an I/O stream. A null stream is ignored
     * 
     * @param stream stream to close
     */
    public static void close(Object stream) {
        // Null and other types are ignored; a failing close is logged, never thrown, so it cannot
        // mask an exception inside a finally block.
        if (stream != null) {
            try {
                if (stream instanceof InputStream) {
                    ((InputStream) stream).close();
                } else if (stream instanceof OutputStream) {
                    ((OutputStream) stream).close();
                } else if (stream instanceof Reader) {
                    ((Reader) stream).close();
                } else if (stream instanceof Writer) {
                    ((Writer) stream).close();
                } else if (stream instanceof RandomAccessFile) {
                    ((RandomAccessFile) stream).close();
                }
            } catch (IOException e) {
                logger.error("cannot close stream " + stream + " ?!", e);
            }
        }
    }

    /**
     * Closes an input stream.
     * 
     * @param inputStream input stream to close
     */
    public static void close(InputStream inputStream) {
        // The cast selects the Object overload; without it this call would resolve to itself.
        close((Object)inputStream);
    }

    /**
     * Closes an output stream.
     * 
     * @param outputStream output stream to close
     */
    public static void close(OutputStream outputStream) {
        close((Object)outputStream);
    }

    /**
     * Closes a reader.
     * 
     * @param reader to close
     */
    public static void close(Reader reader) {
        close((Object)reader);
    }

    /**
     * Closes a writer.
     * 
     * @param writer to close
     */
    public static void close(Writer writer) {
        close((Object)writer);
    }

    /**
     * Loads in a string a stream
     * 
     * @param inputStream stream to read
     * @return string containing stream content
     *  
     * @throws IOException
     */
    public static String load(InputStream inputStream) throws IOException {
        return load(inputStream, null);
    }

    /**
     * Loads in a string a stream
     * 
     * @param inputStream stream to read
     * @param encoding encoding name, null for default encoding
     * @return string containing stream content
     *  
     * @throws IOException
     */
    public static String load(InputStream inputStream, String encoding) throws IOException {
        // Each line gets "\n" appended: "\r\n" becomes "\n", the result always ends with a
        // newline, and an empty stream gives "".
        CheckArgument.nonNull(inputStream, "inputStream");

        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            // A null encoding means the platform default. An unknown name throws before reader is
            // set, so the finally block closes the raw stream.
            reader = new BufferedReader(encoding != null ? new InputStreamReader(inputStream, encoding) : new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line).append("\n");
            }
        } finally {
            if (reader != null) {
                close(reader);
            } else {
                close(inputStream);
            }
        }

        return stringBuilder.toString();
    }

    /**
     * Saves a string into a stream
     * 
     * @param outputStream stream to write
     * @param string string to save
     *  
     * @throws IOException
     */
    public static void save(OutputStream outputStream, String string) throws IOException {
        save(outputStream, string, null);
    }

    /**
     * Saves a string into a stream
     * 
     * @param outputStream stream to write
     * @param string string to save
     * @param encoding encoding name, null for default encoding
     *  
     * @throws IOException
     */
    public static void save(OutputStream outputStream, String string, String encoding) throws IOException {
        CheckArgument.nonNull(outputStream, "outputStream");
        CheckArgument.nonNull(string, "string");

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(encoding != null ? new OutputStreamWriter(outputStream, encoding) : new OutputStreamWriter(outputStream));
            // Delimiters come back as tokens, so each "\n" is written as the platform line
            // separator.
            StringTokenizer stringTokenizer = new StringTokenizer(string, "\n", true);
            while (stringTokenizer.hasMoreTokens()) {
                String token = stringTokenizer.nextToken();
                if (token.equals("\n")) {
                    writer.newLine();
                } else {
                    writer.write(token);
                }
            }
        } finally {
            // Closing flushes the buffered text and closes outputStream.
            close(writer);
        }
    }

    /**
     * Replaces each name between the two markers with its context value, using the platform
     * charset and line separator; both streams are closed at the end. With "${" and "}", "a ${ x
     * }b" and x=1 give "a 1b".
     */
    public static void parseAndReplace(InputStream inputStream, OutputStream outputStream, String startVariableMarker, String endVariableMarker,
            Context context) throws IOException {

        CheckArgument.nonNull(inputStream, "inputStream");
        CheckArgument.nonNull(outputStream, "outputStream");
        // An empty marker would match at every position and the scan might never advance.
        CheckArgument.notEmpty(startVariableMarker, "startVariableMarker");
        CheckArgument.notEmpty(endVariableMarker, "endVariableMarker");
        CheckArgument.nonNull(context, "context");

        BufferedReader reader = null;
        BufferedWriter writer = null;
        try {
            reader = new BufferedReader(new InputStreamReader(inputStream));
            writer = new BufferedWriter(new OutputStreamWriter(outputStream));

            String line;
            // Reset when a line ends, so a variable never spans two lines.
            boolean lookupStartMarker = true;

            while ((line = reader.readLine()) != null) {
                int offset = 0;
                int startIndex = 0;
                int endIndex;
                for (;;) {
                    // lookup begin marker
                    if (lookupStartMarker) {
                        startIndex = line.indexOf(startVariableMarker, offset);
                        // A backslash before the marker escapes it: "a\${x}" gives "a${x}", with x
                        // copied as text.
                        if (startIndex > offset && line.charAt(startIndex - 1) == ESCAPE_CHARACTER) {
                            // escaped marker: written as is, without its escape character
                            writer.write(line, offset, startIndex - 1 - offset);
                            writer.write(startVariableMarker);
                            offset = startIndex + startVariableMarker.length();
                            continue;
                        }
                        if (startIndex != -1 && (startIndex == 0 || (startIndex > 0 && line.charAt(startIndex - 1) != ESCAPE_CHARACTER))) {
                            writer.write(line, offset, startIndex - offset);
                            offset = startIndex;
                            startIndex += startVariableMarker.length();
                            lookupStartMarker = false;
                        } else {
                            writer.write(line, offset, line.length() - offset);
                            writer.newLine();
                            break;
                        }
                    }
                    // lookup end marker
                    else {
                        endIndex = line.indexOf(endVariableMarker, startIndex);
                        // No end marker on this line: the start marker and the rest of the line
                        // are copied literally.
                        if (endIndex == -1) {
                            writer.write(line, offset, line.length() - offset);
                            writer.newLine();
                            lookupStartMarker = true;
                            break;
                        }

                        // get variable value and write it to output stream
                        String variableName = line.substring(startIndex, endIndex).trim();
                        Object value = context.get(variableName);
                        // A missing or null value removes the variable and its markers from the
                        // output.
                        if (value != null) {
                            writer.write(String.valueOf(value));
                        }

                        offset = endIndex + endVariableMarker.length();
                        lookupStartMarker = true;
                    }
                }
            }
        } finally {
            close(reader);
            close(writer);
        }
    }

    /**
     * Look for a specified sequence (tag) thru a stream.
     * Caller has to close the input stream if stream has not reached EOF
     * @param inputStream stream to search
     * @param tag tag to look for
     * @return stream containing remaining stream just next to the tag if present, otherwise null (EOF reached)
     *
     * @throws IOException
     */
    public static InputStream find(InputStream inputStream, byte[] tag) throws IOException {
        return find(inputStream, tag, 0);
    }

    /**
     * Look for a specified sequence (tag) thru a stream.
     * Caller has to close the input stream if stream has not reached EOF
     * @param inputStream stream to search
     * @param tag tag to look for
     * @param offset inputStream offset 
     * @return stream containing the stream just next to the tag if present, otherwise null (EOF reached)
     *
     * @throws IOException
     */
    public static InputStream find(InputStream inputStream, byte[] tag, int offset) throws IOException {
        // Null or empty arguments return null and leave inputStream open.
        if (inputStream == null || tag == null || tag.length == 0) {
            return null;
        }
        BufferedInputStream bufferedInputStream = null;
        try {
            if (offset != 0) {
                inputStream.skip(offset);
            }
            // The wrapper reads ahead, so after a match the caller must keep reading from the
            // returned stream.
            bufferedInputStream = new BufferedInputStream(inputStream);
            int nextChar = -1;
            int tagIndex = 0;
            while (tagIndex < tag.length && (nextChar = bufferedInputStream.read()) != -1) {
                if ((byte) nextChar == tag[tagIndex]) {
                    tagIndex++;
                } else {
                    if (tagIndex != 0) {
                        // Falls back to the longest tag prefix still matching, so overlapping
                        // starts are not missed: "aab" is found in "aaab".
                        tagIndex = partialMatchLength(tag, tagIndex, (byte) nextChar);
                    }
                }
            }
            // The loop exits right after the last tag byte, so -1 means no match; the input is
            // then closed.
            if (nextChar == -1) {
                close(bufferedInputStream);
                return null;
            }
            return bufferedInputStream;
        } catch (IOException e) {
            close(inputStream);
            close(bufferedInputStream);
            throw e;
        }
    }

    /**
     * Length of the longest tag prefix ending with the given byte, after matched tag bytes were read.
     */
    private static int partialMatchLength(byte[] tag, int matched, byte next) {
        // Longest candidate first: tag[0..k-1] must equal the last k-1 matched bytes followed by
        // next. Tag "aab", matched 2, next 'a' gives 2.
        for (int k = matched; k > 0; k--) {
            if (tag[k - 1] != next) {
                continue;
            }
            boolean ok = true;
            for (int i = 0; i < k - 1; i++) {
                if (tag[matched - k + 1 + i] != tag[i]) {
                    ok = false;
                    break;
                }
            }
            if (ok) {
                return k;
            }
        }
        return 0;
    }
}
