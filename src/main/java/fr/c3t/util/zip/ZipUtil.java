package fr.c3t.util.zip;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * <b>ZipUtil</b> is a <i>functionAPI</i> providing useful methods 
 * taking advantage of the ZIP compression/uncompression used format.
 * 
 */
public class ZipUtil {

    private static Logger logger = Logger.getLogger(ZipUtil.class);

    /**
     * private constructor: all methods are static
     */
    private ZipUtil() {
    }

    /**
     * Create a new ZIP compressed file to the given destination path with given files.
     * <p>At least one entry is required in the given list.
     * 
     * @param destinationFilePath  the ZIP file path
     * @param entries  the ZIP entries, simple {@link File} or {@link Entry} (named files)
     * @return <code>true</code> if the ZIP file was successfully created
     */
    public static boolean createZipFile(String destinationFilePath, List entries) {
        if (entries == null || entries.isEmpty()) {
            return false;
        }

        File dest = new File(destinationFilePath);
        if (!dest.isFile() && !FileUtil.replaceWithNewFile(dest)) {
            return false;
        }
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(dest);
            zos = new ZipOutputStream(fos);
            Object o;
            for (Iterator it = entries.iterator(); it.hasNext(); ) {
                o = it.next();
                // Any item that is not a File must be an Entry. Anything else throws
                // ClassCastException, which is not caught here.
                if (o instanceof File) {
                    // A File is stored under its own name. Two files with the same name give a
                    // duplicate entry, which ZipOutputStream rejects with a ZipException, so the
                    // method returns false.
                    addEntry(((File)o).getName(), zos, (File)o);
                } else {
                    addEntry(((Entry)o).getName(), zos, ((Entry)o).getFile());
                }
            }
        } catch (IOException e) {
            logger.error("cannot create zip file "+destinationFilePath+" ?!", e);
            return false;
        } finally {
            // Closing zos writes the zip central directory and also closes fos.
            StreamUtil.close(zos);
            StreamUtil.close(fos);
        }
        return true;
    }

    /**
     * Create a new temp ZIP compressed file with given files.
     * <p>At least one entry is required in the given list.
     * 
     * @param entries  the ZIP entries, simple {@link File} or {@link Entry} (named files)
     * @return <code>null</code> in case of an error else the destination File
     */
    public static File createZipFile(List entries) {
        File zip;
        try {
            // The temp file already exists, so createZipFile skips replaceWithNewFile and
            // overwrites it.
            zip = File.createTempFile("tmp", ".zip");
        } catch (IOException e) {
            logger.error("cannot create temp file ?!", e);
            return null;
        }
        zip.deleteOnExit();
        if (createZipFile(zip.getAbsolutePath(), entries)) {
            return zip;
        } else {
            zip.delete();
            return null;
        }
    }
    
    public static class Entry {
        String name;
        File file;
        public Entry(String name, File file) {
            super();
            this.name = name;
            this.file = file;
        }
        public String getName() {
            return name;
        }
        public File getFile() {
            return file;
        }
    }
    

    /**
     * Extract the given ZIP compressed file to the given destination path.
     * 
     * @param source  the ZIP file
     * @param destination  the extraction directory
     * @return <code>true</code> if the ZIP file was successfully extracted
     */
    public static boolean extractZipFile(File source, File destination) {
        return extractZipFile(source, destination, null);
    }

    /**
     * Extract the given ZIP compressed file to the given destination path.
     * <p>If given <i>onlyEntry</i> specified, only this specified entry is extracted.
     * 
     * @param source  the ZIP file
     * @param destination  the extraction directory
     * @param onlyEntry  the optional only entry to extract
     * @return <code>true</code> if the ZIP file was successfully extracted 
     */
    public static boolean extractZipFile(File source, File destination, String onlyEntry) {
        if (source == null || !source.isFile() || !FileUtil.mkdirs(destination)) {
            return false;
        }
        // An empty string means extract everything. Otherwise one leading and one trailing '/' are
        // removed, so "/doc/" becomes "doc".
        if ("".equals(onlyEntry)) {
            onlyEntry = null;
        } else if (onlyEntry != null) {
            // zip files entries are not absolute (ie they don't start with '/')
            if (onlyEntry.startsWith("/")) {
                onlyEntry = onlyEntry.substring(1);
            }
            if (onlyEntry.endsWith("/")) {
                onlyEntry = onlyEntry.substring(0, onlyEntry.length() - 1);
            }
        }

        FileOutputStream fos = null;
        FileInputStream fis = null;
        ZipInputStream zis = null;
        try {
            fis = new FileInputStream(source);
            zis = new ZipInputStream(fis);
            ZipEntry zipEntry;
            String entryName;
            while ((zipEntry = zis.getNextEntry()) != null) {
                File f;
                
                if (onlyEntry != null) {
                    // The exact name or name + "/" is required, so "doc" matches "doc/a.txt" but
                    // not "docs/a.txt".
                    if (!zipEntry.getName().equals(onlyEntry) && !zipEntry.getName().startsWith(onlyEntry + "/")) {
                        continue;
                    }
                    // The selected prefix is dropped: "doc/a/b.txt" is written as
                    // destination/a/b.txt. The directory entry "doc/" leaves "/" and is skipped. A
                    // file entry named exactly "doc" leaves "" and keeps its full name.
                    entryName = zipEntry.getName().substring(onlyEntry.length());
                    if (zipEntry.isDirectory()) {
                        if (entryName.equals("/")) {
                            continue;
                        }
                    } else {
                        if (entryName.equals("")) {
                            entryName = zipEntry.getName();
                        }
                    }
                } else {
                    entryName = zipEntry.getName();
                }
                
                if (zipEntry.isDirectory()) {
                    f = new File(destination, entryName);
                    // Returning false here leaves any entries already extracted in place.
                    if (!isInside(destination, f) || !FileUtil.mkdirs(f)) {
                        return false;
                    }
                } else {
                    f = new File(destination, entryName);
                    if (!isInside(destination, f) || !FileUtil.replaceWithNewFile(f)) {
                        return false;
                    }
                    try {
                        fos = new FileOutputStream(f);
                        StreamUtil.copy(zis, fos, -1, false);
                    } finally {
                        StreamUtil.close(fos);
                    }
                }
                // The time is set after the content is written, because writing changes the
                // modification time.
                f.setLastModified(zipEntry.getTime());
                zis.closeEntry();
            }
        } catch (IOException e) {
            logger.error("cannot extract zip file "+source+" ?!", e);
            return false;
        } finally {
            StreamUtil.close(zis);
            StreamUtil.close(fis);
        }
        return true;
    }

    /**
     * Checks that the given file stays within the given directory (rejects entries like "../x").
     */
    private static boolean isInside(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison.
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The separator stops a sibling such as /tmp/out2 from counting as inside /tmp/out.
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    public static InputStream getZipInputStream(String filePath) throws IOException {
        return getZipInputStream(new File(filePath));
    }

    /**
     * Returns an input stream over a temp ZIP file containing the given File.
     * @param source  file to be zipped
     * @return the File zipped inputstream
     * @throws IOException if an error occurs
     */
    public static InputStream getZipInputStream(File source) throws IOException {
        // Unlike ZLIBUtil.getGZIPInputStream, this temp file is removed only by deleteOnExit, not
        // when the stream is closed.
        File zip = File.createTempFile("zip", ".zip");
        zip.deleteOnExit();
        FileOutputStream fos = null;
        ZipOutputStream zos = null;
        try {
            fos = new FileOutputStream(zip);
            zos = new ZipOutputStream(fos);
            addEntry(source.getName(), zos, source);
        } finally {
            StreamUtil.close(zos);
            StreamUtil.close(fos);
        }
        return new FileInputStream(zip);
    }
    
    public static void unzipStream(InputStream is, File out) throws IOException {
        FileOutputStream fos = null;
        ZipInputStream zis = null;
        try {
            fos = new FileOutputStream(out);
            zis = new ZipInputStream(is);
            // Only the first entry is copied and any others are ignored. With no entries the
            // stream reads as empty, so out is left empty.
            zis.getNextEntry();
            StreamUtil.copy(zis, fos, -1, true);
        } finally {
            StreamUtil.close(zis);
            // The caller's stream is always closed here.
            StreamUtil.close(is);
            StreamUtil.close(fos);
        }
    }
    
    /**
     * Directories add no entry of their own, only their files. An empty directory therefore does
     * not appear in the archive.
     */
    private static void addEntry(String entryName, ZipOutputStream zos, File f) throws IOException {
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                File file;
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    // Zip entry names always use '/', whatever File.separator is.
                    addEntry(entryName+'/'+file.getName(), zos, file);
                }
            }
        } else {
            ZipEntry zipEntry = new ZipEntry(entryName);
            // The stored time lets extractZipFile restore the file's modification time.
            zipEntry.setTime(f.lastModified());
            zos.putNextEntry(zipEntry);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                StreamUtil.copy(fis, zos, fis.available(), false);
            } finally {
                StreamUtil.close(fis);
            }
            zos.closeEntry();
        }
    }


}
