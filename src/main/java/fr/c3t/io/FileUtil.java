package fr.c3t.io;

import fr.c3t.util.CheckArgument;
import fr.c3t.util.Context;
import fr.c3t.util.ContextAdapter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.CharConversionException;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility class covering files that the {@link StreamUtil}.
 */
public final class FileUtil {
	
	/** the logger associated with file util. */
	private static Logger logger = Logger.getLogger(FileUtil.class);

	/** the locally cached files, by url. */
	private static Map<String, File> cache = new HashMap<String, File>();

	/** timer used to schedule files for deletion. */
	private static Timer deletionTimer;
	
	/**
	 * Hidden constructor of the FileUtil class.
	 */
	private FileUtil() {
		super();
	}

	/**
	 * Recursively deletes the files tree of the specified folder.
	 * 
	 * @param folder
	 *            the folder for which files are supposed to recursively be deleted
	 */
	public static boolean deltree(File folder) {
		// Null or a non-directory returns true without deleting anything, so a plain file passed
		// here stays. The first failure ends the walk and leaves the rest of the tree.
		if (folder != null && folder.isDirectory()) {
			File[] folderFiles = folder.listFiles();
			if (folderFiles != null) {
				for (int i = 0; i < folderFiles.length; i++) {
					File file = folderFiles[i];
					// Entries that are neither files nor directories go to the recursive call,
					// which returns true for them without deleting them.
					if (file.isFile()) {
						if (!file.delete()) {
							return false;
						}
					} else {
						if (!deltree(file)) {
							return false;
						}
					}
				}
			}
			// The folder is deleted only after its children, because File.delete refuses a
			// non-empty directory.
			return folder.delete();
		}
		return true;
	}

	/**
	 * Recursively deletes the files tree of the specified folder. Unlike {@link #deltree(File)}, schedules the
	 * deletion on exit of every file that could not be deleted right away.
	 * 
	 * @param folder
	 *            the folder for which files are supposed to recursively be deleted
	 */
	public static void forceDeltree(File folder) {
		// This method never reports failure. Whatever cannot be deleted now is left to
		// deleteOnExit.
		if (folder != null && folder.isDirectory()) {
			File[] folderFiles = folder.listFiles();
			if (folderFiles != null) {
				for (int i = 0; i < folderFiles.length; i++) {
					File file = folderFiles[i];
					if (file.isFile()) {
						if (!file.delete()) {
							file.deleteOnExit();
						}
					} else {
						forceDeltree(file);
					}
				}
			}
			// The folder is registered for deletion on exit after its children, and the JVM
			// deletes registered paths in reverse order. So the children go first and the folder
			// is empty when its turn comes.
			if (!folder.delete()) {
				folder.deleteOnExit();
			}
		}
	}

	/**
	 * Copies a file to a given destination without keeping the last modification date the same.
	 * 
	 * @param sourceFile
	 *            the file to be copied to the destination folder
	 * @param destination
	 *            the destination file or folder
	 * @return <code>true</code> if copied, <code>false</code> otherwise
	 */
	public static boolean copyFile(File sourceFile, File destination) {
		return copyFile(sourceFile, destination, false);
	}

	/**
	 * Copies a file to a given destination, possibly keeping its last modification date.
	 * 
	 * @param sourceFile
	 *            the file to be copied to the destination folder
	 * @param destination
	 *            the destination file or folder
	 * @param keepLastModified
	 *            <code>true</code> if the copied file is supposed to have the same last modified date, <code>false</code>
	 *            otherwise
	 * @return <code>true</code> if copied, <code>false</code> otherwise
	 */
	public static boolean copyFile(File sourceFile, File destination, boolean keepLastModified) {
		CheckArgument.nonNull(sourceFile, "sourceFile");
		CheckArgument.nonNull(destination, "destination");
		CheckArgument.check(sourceFile.isFile(), "sourceFile is not a file ?!");
		try {
			File outputFile;
			// When destination is a directory, the copy keeps the source name inside it. Otherwise
			// destination is the target file path, and its parents are created if it does not
			// exist yet.
			if (destination.isDirectory()) {
				outputFile = new File(destination, sourceFile.getName());
			} else {
				if (!destination.isFile() && !FileUtil.mkdirs(destination.getParentFile())) {
					logger.error("cannot create directory " + destination.getParentFile() + " ?!");
					return false;
				}
				outputFile = destination;
			}
			// A read-only target is removed so that FileOutputStream can create it anew.
			if (outputFile.exists() && !outputFile.canWrite()) {
				if (!outputFile.delete()) {
					logger.error("file " + outputFile + " cannot be modified nor deleted ?!");
					return false;
				}
			}
			// File.equals compares pathnames, not the file on disk.
			if (outputFile.equals(sourceFile)) {
				logger.error("source file and destination are equals : " + outputFile + " ?!");
				return false;
			}
			FileInputStream fileInputStream = new FileInputStream(sourceFile);
			FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
			StreamUtil.copy(fileInputStream, fileOutputStream);
			if (keepLastModified) {
				long lastModified = sourceFile.lastModified();
				if (lastModified >= 0) {
					outputFile.setLastModified(lastModified);
				}
			}
			return true;
		} catch (IOException e) {
			logger.error("cannot copy source file " + sourceFile + " to destination " + destination + " ?!", e);
		}
		return false;
	}

	/**
	 * Copies a folder to another folder.
	 * 
	 * @param origin
	 *            the origin folder
	 * @param destination
	 *            the destination folder into which origin must be copied as a new folder
	 * @return <code>true</code> if the copy succeeded, <code>false</code> otherwise
	 */
	public static boolean copyDirectory(File origin, File destination) {
		return copyDirectory(origin, destination, null, false);
	}

	/**
	 * Copies a folder to another folder.
	 * 
	 * @param origin
	 *            the origin folder
	 * @param destination
	 *            the destination folder
	 * @param fileFilter
	 *            a filter applied to all files in the source folder
	 * @param keepLastModified
	 *            <code>true</code> if copied files keep the last modification date of source files
	 * @return <code>true</code> si la copie a réussie, <code>false</code> sinon
	 */
	public static boolean copyDirectory(File origin, File destination, FileFilter fileFilter, boolean keepLastModified) {
		// The children of origin are copied straight into destination; no folder named after
		// origin is created. Destination must already exist as a directory.
		if (origin == null || !origin.isDirectory() || destination == null || !destination.isDirectory()
				|| origin.equals(destination)) {
			return false;
		}

		// The filter applies at every level. A filter that rejects directories also stops the copy
		// from going into them, and a null filter accepts everything.
		File[] folderFiles = origin.listFiles(fileFilter);
		if (folderFiles != null) {
			for (int i = 0; i < folderFiles.length; i++) {
				File file = folderFiles[i];
				if (file.isFile()) {
					// The copy stops at the first failure and leaves already copied files in
					// place.
					if (!copyFile(file, destination, keepLastModified)) {
						return false;
					}
				} else {
					File destinationFolder = new File(destination, file.getName());
					if (!destinationFolder.exists()) {
						if (!destinationFolder.mkdir()) {
							return false;
						}
					}
					if (!copyDirectory(file, destinationFolder, fileFilter, keepLastModified)) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Creates the hierarchy of missing directories into which the given file can be stored.
	 */
	public static boolean mkdirs(String directoryPath) {
		return directoryPath != null ? mkdirs(new File(directoryPath)) : false;
	}

	/**
	 * Creates the hierarchy of missing directories into which the given file can be stored.
	 * 
	 * @param directory
	 *            an existing or non-existing directory, given as a file name
	 * @return <code>true</code> if the folder hierarchy was created, <code>false</code> otherwise
	 */
	public static boolean mkdirs(File directory) {
		// Also true when the directory already exists. False for an existing plain file.
		return directory != null ? (directory.isDirectory() || directory.mkdirs()) : false;
	}

	/**
	 * Creates a new empty file for the given file, if neither the file nor its parent hierarchy of directories exists.
	 * 
	 * @param filePath
	 *            the not-existing file path and name
	 * @return <code>true</code> if the file was created, <code>false</code> otherwise
	 */
	public static boolean createNewFile(String filePath) {
		return filePath != null ? createNewFile(new File(filePath)) : false;
	}

	/**
	 * Creates a new empty file for the given file, if neither the file nor its parent hierarchy of directories exists.
	 * 
	 * @param file
	 *            the not-existing file but with a possibly existing parent tree
	 * @return <code>true</code> if the file was created, <code>false</code> otherwise
	 */
	public static boolean createNewFile(File file) {
		if (file == null || file.exists()) {
			return false;
		}
		File parent = file.getParentFile();
		try {
			// Fails when the parent path exists but is not a directory, or when it cannot be
			// created.
			if (parent != null && !parent.isDirectory() && (parent.exists() || !parent.mkdirs())) {
				return false;
			}
			return file.createNewFile();
		} catch (IOException e) {
			logger.error("cannot create file " + file + " ?!", e);
			return false;
		}
	}

	/**
	 * Deletes the specified file and creates a new empty file with the same name.
	 */
	public static boolean replaceWithNewFile(String filePath) {
		return filePath != null ? replaceWithNewFile(new File(filePath)) : false;
	}

	/**
	 * Deletes the specified file and creates a new empty file with the same name.
	 * 
	 * @param file
	 *            the file to be deleted and replaced with a new file
	 * @return <code>true</code> if the deletion succeeded and the file could be replaced, <code>false</code> otherwise
	 */
	public static boolean replaceWithNewFile(File file) {
		// delete returns true for a missing file, so this also creates files that never existed.
		// For a directory the whole tree is removed first.
		return delete(file) && createNewFile(file);
	}

	/**
	 * Deletes the file at the specified path.
	 * 
	 * @param filePath
	 *            the path to the file to be deleted
	 * @return <code>true</code> if deleted, <code>false</code> otherwise
	 */
	public static boolean delete(String filePath) {
		// A null path counts as deleted, unlike the other String overloads, which return false.
		return filePath != null ? delete(new File(filePath)) : true;
	}

	/**
	 * Deletes the specified file.
	 * 
	 * @param file
	 *            the file to be deleted
	 * @return <code>true</code> if deleted, <code>false</code> otherwise
	 */
	public static boolean delete(File file) {
		if (file == null || !file.exists()) {
			// the file does not exists, considers it has been deleted
			return true;
		}
		if (file.isDirectory()) {
			return deltree(file);
		}
		return file.delete();
	}

	/**
	 * Deletes the specified file. If the file could not be deleted, schedules it for deletion on exit. If a directory
	 * is specified, all files in it will be force deleted.
	 * 
	 * @param file
	 *            the file to be deleted
	 */
	public static void forceDelete(File file) {
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				forceDeltree(file);
			} else if (!file.delete()) {
				file.deleteOnExit();
			}
		}
	}

	/**
	 * Computes and returns the length of the given file or directory, in bytes.
	 * 
	 * @param file
	 *            a file or directory
	 * @return the length in bytes
	 */
	public static long length(File file) {
		return length(file, null);
	}

	/**
	 * Computes and returns the length of the given file or directory, in bytes.
	 * 
	 * @param file
	 *            a file or directory
	 * @param filter
	 *            the files filter
	 * @return the length in bytes
	 */
	public static long length(File file, FileFilter filter) {
		// Null, or a directory that cannot be listed, counts as 0. The filter is not applied to
		// the top-level file, but it also skips nested directories it rejects.
		if (file != null) {
			if (!file.isDirectory()) {
				return file.length();
			} else {
				File[] children = file.listFiles(filter);
				if (children != null) {
					long length = 0;
					for (int i = 0; i < children.length; i++) {
						length += length(children[i], filter);
					}
					return length;
				}
			}			
		}
		return 0;
	}

	/**
	 * Returns the children directories of the given directory.
	 * 
	 * @param directory
	 *            the directory to list children directories from
	 * @return the list of directories contained in the given one, <code>null</code> if the given directory is not a
	 *         directory or its children cannot be listed
	 */
	public static File[] listDirectories(File directory) {
		if (directory != null && directory.isDirectory()) {
			return directory.listFiles(new DirectoriesFilter());
		}
		return null;
	}

	/**
	 * Returns the children files of the given directory.
	 * 
	 * @param directory
	 *            the directory to list children files from
	 * @return the list of files contained in the given directory, <code>null</code> if the given directory is not a
	 *         directory or its children cannot be listed
	 */
	public static File[] listFiles(File directory) {
		if (directory != null && directory.isDirectory()) {
			return directory.listFiles(new FilesFilter());
		}
		return null;
	}

	/**
	 * Tests whether two files are equal by first comparing their sizes and then their contents.
	 * 
	 * @param file1
	 *            the first file
	 * @param file2
	 *            the second file
	 * @return <code>true</code> if the two files have the same size and the same content, <code>false</code> otherwise
	 */
	public static boolean equals(File file1, File file2) {
		// The same reference, including two nulls, is equal. Otherwise directories and missing
		// files never compare equal.
		if (file1 == file2) {
			return true;
		}
		if (file1 != null && file1.isFile() && file2 != null && file2.isFile()) {
			long length = file1.length();
			if (length != file2.length()) {
				// length are not equal
				return false;
			}
			FileInputStream fis1 = null;
			FileInputStream fis2 = null;

			try {
				fis1 = new FileInputStream(file1);
				fis2 = new FileInputStream(file2);

				// The buffer is at most 128 KiB and never larger than the files, so the cast to
				// int cannot overflow. Two 5000-byte files get 5000-byte buffers, and two empty
				// files skip the loop and compare equal.
				int bufferLength = (int) Math.min(1 << 17, length);
				// at most 1024 * 128, and no more than the files length
				byte[] buffer1 = new byte[bufferLength];
				byte[] buffer2 = new byte[bufferLength];
				while (fis1.available() != 0) {
					fis1.read(buffer1);
					fis2.read(buffer2);
					if (!Arrays.equals(buffer1, buffer2)) {
						return false;
					}
				}
				return true;
			} catch (IOException e) {
				logger.error("cannot compare file " + file1 + " to file " + file2 + " ?!", e);
			} finally {
				StreamUtil.close(fis1);
				StreamUtil.close(fis2);
			}
		}
		return false;
	}

	/**
	 * Returns the last modified date of the given file, truncated to the second.
	 * 
	 * @param file
	 *            the file
	 * @return the second date matching the given file last modification
	 */
	public static long truncatedLastModified(File file) {
		return file != null ? truncatedLastModified(file.lastModified()) : 0;
	}

	/**
	 * Returns the given millisecond time truncated to the second.
	 * 
	 * @param lastModified
	 *            the millisecond descriptor of a time
	 * @return the second time, matching the given millisecond time
	 */
	public static long truncatedLastModified(long lastModified) {
		// Integer division drops the milliseconds and rounds toward zero: 1234567 gives 1234000,
		// and -1500 gives -1000.
		return (lastModified / 1000) * 1000;
	}

	public static boolean sameLastModified(File file, long lastModified) {
		// The file must not be null.
		return sameLastModified(file.lastModified(), lastModified);
	}

	public static boolean sameLastModified(long lastModified1, long lastModified2) {
		// Both times are truncated to the second first, then up to one second apart still counts
		// as the same. For example 1000 ms and 2999 ms become 1000 and 2000, which matches,
		// although the raw times are 1999 ms apart.
		return Math.abs(FileUtil.truncatedLastModified(lastModified1) - FileUtil.truncatedLastModified(lastModified2)) <= 1000;
	}

	/**
	 * Moves or renames a file by keeping the same last modification date, if the destination is a file, or appending
	 * the same name to the folder as the source, if the destination is a directory or simply creating the destination
	 * file otherwise. If the destination already exists it will be deleted before the move.
	 * 
	 * @param source
	 *            the file to move or rename
	 * @param destination
	 *            the destination pathname
	 * @return <code>true</code> if and only if the renaming/move succeeded; <code>false</code> otherwise
	 */
	public static boolean moveFile(File source, File destination) {
		if (source == null || !source.isFile() || destination == null) {
			return false;
		}
		if (destination.isDirectory()) {
			// renameTo can fail, for example across file systems, so the file is copied and the
			// source deleted instead. copyFile keeps the source name inside a directory
			// destination.
			return source.renameTo(new File(destination, source.getName())) || copyAndDelete(source, destination);
		} else if (destination.isFile()) {
			// An existing destination file is removed first so that the rename or copy does not
			// have to overwrite it.
			if (delete(destination)) {
				return source.renameTo(destination) || copyAndDelete(source, destination);
			} else {
				logger.error("cannot delete " + destination + " ?!");
			}
		} else {
			if (mkdirs(destination.getParentFile())) {
				return source.renameTo(destination) || copyAndDelete(source, destination);
			} else {
				logger.error("cannot create directory " + destination.getParentFile() + " ?!");			
			}
		}
		return false;
	}

	/**
	 * Copies source on destination and deletes source only if the copy succeeded. 
	 * @param source
	 *            the file to copy and delete
	 * @param destination
	 *            the destination pathname
	 * @return <code>true</code> if and only if the copy/delete succeeded; <code>false</code> otherwise
	 */
	private static boolean copyAndDelete(File source, File destination) {
		// The source is deleted only after the copy succeeded, and the copy keeps the source
		// modification date.
		if (copyFile(source, destination, true)) {
			delete(source);
			return true;
		}
		return false;
	}
	
	public static void moveDirectory(File source, File destination) throws FileNotFoundException, IOException
    {
        if (source == null)
            throw new NullPointerException("source cannot be null ?!");
        if (destination == null)
            throw new NullPointerException("destination cannot be null ?!");
        if (!source.exists())
            throw new FileNotFoundException("source \"" + source + "\" does not exist ?!");
        if (!source.isDirectory())
            throw new IOException("source \"" + source + "\" is not a directory ?!");
        if (destination.exists())
            throw new IOException("destination \"" + destination + "\" already exists ?!");
        // A rename is tried first. Copying and deleting is the fallback.
        boolean rename = source.renameTo(destination);
        if (!rename)
        {
            // The destination is created first because copyDirectory requires an existing
            // destination directory.
            if (!FileUtil.mkdirs(destination) || !FileUtil.copyDirectory(source, destination))
                throw new IOException("cannot copy directory \"" + source + "\" to \"" + destination + "\" ?!");
            FileUtil.deleteDirectory(source);
            // Success of the deletion is judged by whether the source still exists, not by the
            // returned flag.
            if (source.exists())
                throw new IOException("cannot delete original directory \"" + source + "\" after copy to \"" + destination + "\" ?!");
        }
    }

	public static boolean deleteDirectory(File directory) {
		return deltree(directory);
	}

	public static boolean move(File source, File destination) {
		boolean result = false;
		if (source == null) {
			throw new NullPointerException("source cannot be null ?!");
		}
		if (destination == null) {
			throw new NullPointerException("destination cannot be null ?!");
		}
		// Anything that is not a regular file, including a missing path, goes to moveDirectory.
		// Its exceptions are logged and turn into false.
		if (source.isFile()) {
			result = FileUtil.moveFile(source, destination);
		} else {
			try {
				moveDirectory(source, destination);
				result = true;
			} catch (IOException e) {
				logger.error("cannot move source \"" + source + "\" to destination \"" + destination + "\" ?!", e);
			}
		}
		return result;
	}

	public static String load(URL url) throws FileNotFoundException, IOException {
		CheckArgument.nonNull(url, "url");
		try {
			// If the first charset fails, a new stream is opened because the first one has already
			// been consumed.
			return StreamUtil.load(url.openStream(), "ISO-8859-1");
		} catch (CharConversionException e) {
			return StreamUtil.load(url.openStream(), "UTF-8");
		}
	}

	public static String load(File file) throws FileNotFoundException, IOException {
		CheckArgument.nonNull(file, "file");
		try {
			return StreamUtil.load(new FileInputStream(file), "ISO-8859-1");
		} catch (CharConversionException e) {
			return StreamUtil.load(new FileInputStream(file), "UTF-8");
		}
	}

	public static void save(File destination, String string) throws FileNotFoundException, IOException {
		FileUtil.save(destination, string, false);
	}

	/**
	 * Writes the given string to the destination file.
	 * 
	 * @param destination
	 *            the destination file
	 * @param string
	 *            the content to write in the destination file
	 * @param append
	 *                   <code>true</code> if string data should be appended to the file rather than rewriting it fully
	 */
	public static void save(File destination, String string, boolean append) throws FileNotFoundException, IOException {
		CheckArgument.nonNull(destination, "destination");
		CheckArgument.check(!destination.isDirectory(), "destination is a directory ?!");
		// A read-only destination is deleted rather than written to. In append mode the string
		// then starts a new file instead of extending the old content.
		if (destination.exists() && !destination.canWrite()) {
			if (!destination.delete()) {
				logger.error("file " + destination + " cannot be modified nor deleted ?!");
				return;
			}
		}
		// replaceWithNewFile also creates missing parent directories. Its result is not checked,
		// so FileOutputStream throws if the file still cannot be opened.
		if (!destination.isFile()) {
			replaceWithNewFile(destination);
		}
		StreamUtil.save(new FileOutputStream(destination, append), string);
	}

	/**
	 * Copies a template file to a destination by replacing variables in the template file. For example, a template
	 * file could be
	 * <pre> The &lt;variable:extension&gt; file &quot;&lt;variable:file-name&gt;&quot; is not readable ?!</pre>
	 * And the &quot;variableValueMap&quot; map might contain :
	 * <pre>- "extension"->"pic"
	 * - "file-name"="lake.jpg"</pre>
	 * Starting variable marker would be &quot;&lt;variable:&quot; and ending variable marker would be
	 * &quot;&gt;&quot;.
	 * 
	 * @param template
	 *            the url of the template file
	 * @param destination
	 *            the destination file into which to copy the template file
	 * @param startVariableMarker
	 *            the starting string for a variable marker
	 * @param endVariableMarker
	 *            the ending string for a variable marker
	 * @param variableValueMap
	 *            a name to value map of all the variables and their values
	 */
	public static void parseAndReplace(URL template, File destination, String startVariableMarker, String endVariableMarker, final Map variableValueMap)
			throws FileNotFoundException, IOException {
		CheckArgument.nonNull(variableValueMap, "variableValueMap");
		FileUtil.parseAndReplace(template, destination, startVariableMarker, endVariableMarker, new ContextAdapter() {
			@Override
			public Object get(Object key) {
				return variableValueMap.get(key);
			}
		});
	}

	/**
	 * Copies a template file to a destination by replacing variables in the template file. For example, a template
	 * file could be
	 * <pre> The &lt;variable:extension&gt; file &quot;&lt;variable:file-name&gt;&quot; is not readable ?!</pre>
	 * And the &quot;context&quot; context might contain :
	 * <pre>- "extension"->"pic"
	 * - "file-name"="lake.jpg"</pre>
	 * Starting variable marker would be &quot;&lt;variable:&quot; and ending variable marker would be
	 * &quot;&gt;&quot;.
	 * 
	 * @param template
	 *            the url of the template file
	 * @param destination
	 *            the destination file into which to copy the template file
	 * @param startVariableMarker
	 *            the starting string for a variable marker
	 * @param endVariableMarker
	 *            the ending string for a variable marker
	 * @param context
	 *            the context providing access to all the variables and their values
	 */
	public static void parseAndReplace(URL template, File destination, String startVariableMarker, String endVariableMarker, Context context)
			throws FileNotFoundException, IOException {
		CheckArgument.nonNull(template, "template");
		CheckArgument.nonNull(destination, "destination");
		StreamUtil.parseAndReplace(template.openStream(), new FileOutputStream(destination), startVariableMarker,
				endVariableMarker, context);
	}

	/**
	 * @param file
	 *            the file to get the extension of
	 * @return the extension of the file, without the first &quot;.&quot; character. <code>null</code> if none
	 */
	public static String getExtension(File file) {
		return file != null ? getExtension(file.getName()) : null;
	}

	/**
	 * @param filename a filename; may be a basename
	 * @return the extension of the filename, without the first &quot;.&quot; character. <code>null</code> if none
	 */
	public static String getExtension(String filename) {
		String result = null;
		// Blank names give null. Because the index must be above zero, ".profile" has no
		// extension. A trailing dot as in "a." gives null, and "archive.tar.gz" gives "gz".
		if (StringUtils.isNotBlank(filename)) {
			// a filename must contain at least one character beside the extension
			int index = filename.lastIndexOf('.');
			if (index > 0 && index < filename.length() - 1) {
				result = filename.substring(index + 1);
			}
		}
		return result;
	}

	public static String removeExtension(String fileName) {
    	String result = fileName;
    	if (StringUtils.isNotBlank(fileName)) {
    		// "a.b.c" gives "a.b", ".profile" is returned unchanged, and null or blank names are
    		// returned as they are. Unlike getExtension, "a." gives "a".
    		int index = fileName.lastIndexOf('.');
			if (index > 0) {
				result = fileName.substring(0, index);
			}
    	}
    	return result;
	}

	public static File addExtension(File file, String extension) {
		CheckArgument.nonNull(file, "file");
		CheckArgument.notEmpty(extension);
		// Every dot is removed, so ".tar.gz" becomes "targz". The comparison ignores case, so
		// "photo.JPG" with "jpg" is returned unchanged.
		extension = extension.replace(".", "");
		return !extension.equalsIgnoreCase(FileUtil.getExtension(file)) ?
				new File(file.getParentFile(), file.getName() + "." + extension) : file;
	}

	/**
	 * Caches the file at the given location to a temp file, if was not previously cached. This method does not cache
	 * a location a second time, and will return the same file as the first time it was called for this location.
	 * 
	 * @param url
	 *            the url of the file to be cached
	 * @return <code>null</code> if the file could not be cached
	 */
	public static File cacheFileLocally(String url) {
		File cachedFile = null;
		if (url != null) {
			// The lock on the cache is held during the download. Concurrent callers, even for
			// other urls, wait, and each url is downloaded only once.
			synchronized (cache) {
				cachedFile = cache.get(url);
				if (cachedFile == null) {
					try {
						int index = url.lastIndexOf('.');
						// The suffix is used only when the last dot comes after the last slash, so
						// "/pics/lake.jpg" gives ".jpg". "/a.b/file" gives null, and
						// createTempFile then uses ".tmp".
						String suffix = index != -1 && index > url.lastIndexOf('/') ? url.substring(index) : null;
						cachedFile = File.createTempFile("cached", suffix);
						// The file is registered for deletion on exit before the download, so a
						// partially written copy is also removed.
						cachedFile.deleteOnExit();
						StreamUtil.copy(new URL(url).openStream(), new FileOutputStream(cachedFile));
						// The file is cached only after a successful copy, so a failed url is
						// tried again on the next call.
						cache.put(url, cachedFile);
						logger.info("file " + url + " cached locally as " + cachedFile);
					} catch (IOException e) {
						logger.error("cannot cache file at " + url + " ?!", e);
						if (cachedFile != null) {
							FileUtil.forceDelete(cachedFile);
							cachedFile = null;
						}
					}
				}
			}
		}
		return cachedFile;
	}

	/**
	 * Creates a temp directory whose randomly generated name starts with the given prefix.
	 */
	public static File createTempDirectory(String prefix) throws IOException {
		// createTempFile reserves a unique name. That file is then replaced by a directory of the
		// same name.
		File tempFile = File.createTempFile(prefix, ".tmp");
		if (tempFile.delete() && tempFile.mkdir()) {
			return tempFile;
		}
		throw new IOException("cannot create temp directory");
	}

	/**
	 * Cleans the given directory of all files that pass the given file filter.
	 * 
	 * @param directory
	 *            a directory whose children files are supposed to be cleaned
	 * @param fileFilter
	 *            the filter that selects children files to be cleaned, if set to <code>null</code> every file is
	 *            cleaned
	 * @return <code>false</code> is files could not be cleaned for any reason, <code>true</code> otherwise
	 */
	public static boolean cleanDirectory(File directory, FileFilter fileFilter) {
		// The directory must not be null here, unlike in the other methods.
		if (!directory.isDirectory()) {
			return false;
		}
		File[] files = directory.listFiles(fileFilter);
		if (files == null) {
			return false;
		}
		boolean result = true;
		for (int i = 0; i < files.length; i++) {
			File file = files[i];
			// The &= keeps deleting after a failure, unlike deltree, and reports false at the end.
			result &= delete(file);
		}
		return result;
	}

	/**
	 * Schedules a file for deletion after a given delay.
	 * 
	 * @param file
	 *            the file to be deleted
	 * @param delay
	 *            the time to wait for, in milliseconds
	 */
	public static void scheduleForDeletion(final File file, long delay) {
		// A missing file, or a delay of zero or less, schedules nothing.
		if (file != null && file.exists() && delay > 0) {
			synchronized (FileUtil.class) {
				if (deletionTimer == null) {
					// A single daemon timer is created lazily under the class lock, so it never
					// keeps the JVM alive. Deletions still pending at exit do not run.
					deletionTimer = new Timer("File Deletion Timer", true);
				}
				// schedules the deletion
				deletionTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						FileUtil.delete(file);
					}
				}, delay);
			}
		}
	}

	public static BufferedReader createBufferedReader(String fileName) throws IOException {
		// The reader returned is a LineNumberReader.
		return createLineNumberReader(new File(fileName));
	}

	public static BufferedReader createBufferedReader(File file) throws IOException {
		return createLineNumberReader(file);
	}

	/**
	 * Creates a line number reader, associated with the given file name.
	 * 
	 * @param fileName
	 *            the name of a readable file
	 * @return an associated line number reader
	 * @throws IOException
	 *             if the given file could not be opened
	 */
	public static LineNumberReader createLineNumberReader(String fileName) throws IOException {
		return createLineNumberReader(new File(fileName));
	}

	/**
	 * Creates a line number reader, associated with the given file.
	 * 
	 * @param file
	 *            a readable file
	 * @return an associated line number reader
	 * @throws IOException
	 *             if the given file could not be opened
	 */
	public static LineNumberReader createLineNumberReader(File file) throws IOException {
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(file);
			// The reader decodes with the platform default charset.
			return new LineNumberReader(new InputStreamReader(fileInputStream));
		} catch (IOException e) {
			logger.error("cannot create reader on file " + file + " ?!", e);
			StreamUtil.close(fileInputStream);
			throw e;
		}
	}

	public static int countLines(String fileName) {
		return countLines(new File(fileName));
	}

	/**
	 * Counts the number of text lines contained in a text file.
	 * 
	 * @param file
	 *            a file to count the lines in
	 * @return the number of lines read, aka the number of line delimiters that have been encountered
	 */
	public static int countLines(File file) {
		LineNumberReader lineNumberReader = null;
		try {
			lineNumberReader = createLineNumberReader(file);
			// The characters read are thrown away; only the line counter of the reader matters.
			char[] dummy = new char[1 << 12];
			while (lineNumberReader.read(dummy) != -1)
				;
			// Only line terminators are counted, so "a\nb" gives 1.
			return lineNumberReader.getLineNumber();
		} catch (IOException e) {
			logger.error("cannot count lines of file " + file + " ?!", e);
		} finally {
			StreamUtil.close(lineNumberReader);
		}
		// -1 means the file could not be read.
		return -1;
	}

	/**
	 * Creates a writer on a file of a given name.
	 */
	public static BufferedWriter createBufferedWriter(String fileName) throws IOException {
		return createBufferedWriter(new File(fileName));
	}

	/**
	 * Creates a writer on the given file. If the specified file does not exists, it will be created.
	 * 
	 * @param file
	 *            the file to open a writer on
	 * @return a writer to write text to the given file
	 * @throws IOException
	 *             if the file cannot be created
	 */
	public static BufferedWriter createBufferedWriter(File file) throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// FileOutputStream truncates an existing file, and the writer encodes with the
			// platform default charset.
			return new BufferedWriter(new OutputStreamWriter(fileOutputStream));
		} catch (IOException e) {
			logger.error("cannot create writer on file " + file + " ?!", e);
			StreamUtil.close(fileOutputStream);
			throw e;
		}
	}

	/**
	 * For each line of text in the given file, calls the handle method on the given line handler.
	 */
	public static void readFromFile(File file, LineHandler handler) {
		BufferedReader reader = null;
		try {
			reader = createBufferedReader(file);
			String line;
			while ((line = reader.readLine()) != null) {
				// Exceptions from the handler are not caught here, but the finally block still
				// closes the reader.
				handler.handle(line);
			}
		} catch (IOException e) {
			logger.error("cannot read from file " + file + " ?!", e);
		} finally {
			StreamUtil.close(reader);
		}
	}

	/**
	 * Files filter that excludes files, accepting only directories.
	 */
	public static final class DirectoriesFilter implements FileFilter {
		@Override
		public boolean accept(File pathName) {
			return pathName.isDirectory();
		}
	}

	/**
	 * Files filter that excludes directories, accepting only files.
	 */
	public static final class FilesFilter implements FileFilter {
		@Override
		public boolean accept(File pathName) {
			return pathName.isFile();
		}
	}
	
	/**
	 * Line handler supposed to process a file line per line.
	 */
	public interface LineHandler {
		/**
		 * Handles a single file line as read from a file.
		 * @param line the line to handle
		 */
		void handle(String line);
	}

	public static boolean setLastModified(File folder, long time) {
		if (folder == null) {
			return true;
		}
		// Null counts as success. Anything that is not a file is treated as a folder: its children
		// are updated first and the first failure stops the walk.
		if (folder.isFile()) {
			return folder.setLastModified(time);
		}
		File[] children = folder.listFiles();
		if (children != null) {
			for (int i = 0; i < children.length; i++) {
				if (!setLastModified(children[i], time)) {
					return false;
				}
			}
		}
		return folder.setLastModified(time);
	}
}
