package fr.c3t.util.zip;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;

import org.apache.log4j.Logger;

/**
 * <b>ZLIBUtil</b> is a <i>functionAPI</i> providing useful methods 
 * taking advantage of the ZLIB compression/uncompression used format.
 * 
 */
public class ZLIBUtil {

    private static Logger logger = Logger.getLogger(ZLIBUtil.class);

    /**
     * private constructor: all methods are static
     */
    private ZLIBUtil() {
    }

    /**
     * Deflate the given <i>uncompressed</i> data buffer.
     * 
     * @param in  the uncompressed data buffer bytes
     * @return the gzip deflated data bytes
     * @throws IOException if an I/O error occurs
     */
    public static byte[] deflateGZIP(byte[] in) throws IOException {
        return deflateGZIP(in, 0, in.length);
    }

    /**
     * Deflate the given <i>uncompressed</i> data buffer.
     * 
     * @param in  the uncompressed data buffer bytes
     * @param off  the start offset of data buffer bytes
     * @param len  the length of data buffer bytes
     * @return the gzip deflated data bytes
     * @throws IOException if an I/O error occurs
     */
    public static byte[] deflateGZIP(byte[] in, int off, int len) throws IOException {
        return deflateGZIP(in, off, len, -1);
    }

    /**
     * Deflate the given <i>uncompressed</i> data buffer.
     * 
     * @param in  the uncompressed data buffer bytes
     * @param off  the start offset of data buffer bytes
     * @param len  the length of data buffer bytes
     * @param level  the deflater compression level (0=no compression...)
     * @return the gzip deflated data bytes
     * @throws IOException if an I/O error occurs
     */
    public static byte[] deflateGZIP(byte[] in, int off, int len, int level) throws IOException {
        GZIPOutputStream gzos = null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // -1 keeps the stream's default level.
            if (level != -1) {
                final int fLevel = level;
                // The instance initializer runs after the GZIPOutputStream constructor, so the
                // level is set on the inherited deflater before any data is written.
                gzos = new GZIPOutputStream(out) {
                       {
                           def.setLevel(fLevel);
                       }
                   };
            } else {
                gzos = new GZIPOutputStream(out);
            }
            gzos.write(in, off, len);
            // finish() writes the gzip trailer into out now. The close in finally runs too late to
            // be part of the returned array.
            gzos.finish();
            return out.toByteArray();
        } finally {
            StreamUtil.close(gzos);
        }
    }

    /**
     * Deflate the given <i>uncompressed</i> input file to the given output file in
     * gzip format.
     * 
     * @param in  the uncompressed file to be deflated
     * @param out  the file where data is deflated to
     * @throws IOException if an I/O error occurs
     */
    public static void deflateGZIP(File in, File out) throws IOException {
        FileInputStream fis = null;
        GZIPOutputStream gzos = null;
        try {
            fis = new FileInputStream(in);
            // Closing gzos in finally finishes the gzip stream and closes the file stream it
            // wraps.
            gzos = new GZIPOutputStream(new FileOutputStream(out));
            StreamUtil.copy(fis, gzos, -1, false);
        } finally {
            StreamUtil.close(fis);
            StreamUtil.close(gzos);
        }
    }
    
    /**
     * Deflate the given <i>uncompressed</i> data buffer.
     * <p>The data bytes are deflated and copied to the given destination buffer,
     * up to the space available in it.
     * 
     * @param in  the uncompressed data buffer bytes
     * @param off  the start offset of data buffer bytes
     * @param len  the length of data buffer bytes
     * @param level  the deflater compression level (0=no compression...)
     * @param out  the destination buffer bytes
     * @param outOffset  the destination buffer byte offset
     * @return the number of bytes deflated within the destination buffer
     */
    public static int deflateZLIB(byte[] in, int off, int len, int level, byte[] out, int outOffset) {
        // nowrap=true gives raw deflate output with no zlib header or checksum. Only
        // ZLIBUtil.inflateZLIB or another raw inflater can read it.
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(in, off, len);
        deflater.finish();
        // This is a single deflate call. If the compressed data does not fit in out after
        // outOffset, the result is cut at the space available and is not a complete stream.
        int l = deflater.deflate(out, outOffset, out.length - outOffset);
        deflater.end();
        return l;
    }

    /**
     * Inflate the given <i>deflated</i> data buffer.
     * <p>This method entirely reads the given data and returns the inflated data
     * bytes.
     * 
     * @param in  the deflated data buffer bytes
     * @param off  the start offset of data buffer bytes
     * @param len  the length of data buffer bytes
     * @return the inflated data buffer
     * @throws IOException if an I/O error occurs
     */
    public static byte[] inflateGZIP(byte[] in, int off, int len) throws IOException {
        GZIPInputStream gzis = null;
        try {
            gzis = new GZIPInputStream(new ByteArrayInputStream(in, off, len));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtil.copy(gzis, out);
            return out.toByteArray();
        } finally {
            StreamUtil.close(gzis);
        }
    }

    public static void inflateGZIP(File in, File out) throws IOException {
        // The file stream is closed together with the GZIPInputStream that wraps it.
        inflateGZIP(new FileInputStream(in), out);
    }
    
    public static void inflateGZIP(InputStream is, File out) throws IOException {
        GZIPInputStream gzis = null;
        FileOutputStream fos = null;
        try {
            // Closing gzis also closes the caller's stream.
            gzis = new GZIPInputStream(is);
            fos = new FileOutputStream(out);
            StreamUtil.copy(gzis, fos, -1, false);
        } finally {
            StreamUtil.close(gzis);
            StreamUtil.close(fos);
        }
    }
    
    /**
     * Inflate the given <i>deflated</i> data buffer.
     * <p>The data bytes are inflated and copied to the given destination buffer,
     * up to the space available in it.
     * 
     * @param in  the deflated data buffer bytes
     * @param off  the start offset of data buffer bytes
     * @param len  the length of data buffer bytes
     * @param out  the destination buffer bytes
     * @param outOffset  the destination buffer byte offset
     * @return the number of bytes inflated within the destination buffer
     * @throws DataFormatException if the compressed data is invalid
     */
    public static int inflateZLIB(byte[] in, int off, int len, byte[] out, int outOffset) throws DataFormatException {
        // The raw format matches ZLIBUtil.deflateZLIB. Data from ZLIBBuffer, which has a zlib
        // header, is not accepted here.
        Inflater inflater = new Inflater(true);
        inflater.setInput(in, off, len);
        // This is a single inflate call, so the output is capped at out.length - outOffset.
        int l = inflater.inflate(out, outOffset, out.length - outOffset);
        inflater.end();
        return l;
    }

    /**
     * Compresses source into a temp .gz file and returns a stream over it. The file is deleted
     * when the stream is closed, or at JVM exit if it never is.
     */
    public static InputStream getGZIPInputStream(File source) throws IOException {
        File deflatedGz = File.createTempFile("gzip", ".gz");
        deflatedGz.deleteOnExit();
        // copy the deflated stream to the temp .gz file
        ZLIBUtil.deflateGZIP(source, deflatedGz);

        // try to clean temp files older than one hour
        final File tempFile = deflatedGz;
        // The cutoff is now minus 3,600,000 ms. The file just created is newer than that, so it is
        // never part of this cleanup.
        final long before = System.currentTimeMillis() - (3600 * 1000L); // 1 hour ago, last modified files will be deleted
        File[] tmpFiles = tempFile.getParentFile().listFiles(new FileFilter() {
                public boolean accept(File f) {
                    if (f.isFile() && f.lastModified() < before) {
                        String name = f.getName();
                        // Matches the "gzip" prefix and ".gz" suffix given to createTempFile. Any
                        // such file in the temp directory older than the cutoff is deleted,
                        // whoever made it.
                        return name.startsWith("gzip") && name.endsWith(".gz");
                    }
                    return false;
                }
            });
        if (tmpFiles != null && tmpFiles.length > 0) {
            // Failed deletes are ignored.
            logger.info("trying to delete "+tmpFiles.length+" temp files...");
            for (int i = 0; i < tmpFiles.length; i++) {
                tmpFiles[i].delete();
            }
        }
        
        return new FileInputStream(tempFile) {
                public void close() throws FileNotFoundException, IOException {
                    super.close();
                    if (!FileUtil.delete(tempFile)) {
                        logger.warn("cannot delete "+tempFile+" ?!");
                    }
                }
            };
    }
    
}
