/*
 * Packs files and directory trees into a jar and unpacks a jar into a directory, reporting success
 * as a boolean and logging IO failures instead of throwing them. Entries carry file modification
 * times, which extraction restores. Extraction refuses entries that resolve outside the target
 * directory.
 */
package fr.c3t.util.jar;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import org.apache.log4j.Logger;

public class JarUtil
{
	private static Logger logger = Logger.getLogger(JarUtil.class);

	private JarUtil()
	{
		super();
	}

	/**
	 * Pairs a file with the name it should have inside the jar, when that differs from the file's
	 * own name.
	 */
	public static class Entry
	{
		String name;
		File file;

		public Entry(String name, File file)
		{
			this.name = name;
			this.file = file;
		}

		public String getName()
		{
			return name;
		}

		public File getFile()
		{
			return file;
		}
	}

	/**
	 * Each element must be a File, stored under its own name, or an Entry; any other type fails
	 * the cast. FileUtil.replaceWithNewFile must succeed before writing starts.
	 */
	public static boolean createJarFile(String destinationPath, List files)
	{
		if (files != null && FileUtil.replaceWithNewFile(destinationPath))
		{
			FileOutputStream fos = null;
			JarOutputStream jos = null;
			try
			{
				fos = new FileOutputStream(destinationPath);
				jos = new JarOutputStream(fos);
				for (Iterator it = files.iterator(); it.hasNext();)
				{
					Object file = it.next();
					if (file instanceof File)
						addEntry(((File) file).getName(), jos, (File) file);
					else
						addEntry(((Entry) file).getName(), jos, ((Entry) file).getFile());
				}
				return true;
			}
			catch (IOException e)
			{
				logger.error("Unable to create jar file " + destinationPath + " ?!", e);
				return false;
			}
			finally
			{
				// Closing the jar stream finishes the archive before the file stream is closed.
				StreamUtil.close(jos);
				StreamUtil.close(fos);
			}
		}
		return false;
	}

	public static boolean extractJarFile(File source, File destination)
	{
		if (source != null && source.isFile() && FileUtil.mkdirs(destination))
		{
			FileOutputStream fos = null;
			FileInputStream fis = null;
			JarInputStream jis = null;
			try
			{
				fis = new FileInputStream(source);
				jis = new JarInputStream(fis);
				// The trailing separator makes the prefix check exact: with destination out, a
				// path inside out2 does not start with out/ and is refused.
				String destinationRoot = destination.getCanonicalPath() + File.separator;
				JarEntry jarEntry;
				// JarInputStream reads a leading manifest itself and does not return it here, so
				// it is not extracted.
				while ((jarEntry = jis.getNextJarEntry()) != null)
				{
					File file = new File(destination, jarEntry.getName());
					// refuse entries that would be written outside the destination directory
					if (!file.getCanonicalPath().startsWith(destinationRoot))
						return false;
					if (jarEntry.isDirectory())
					{
						if (!FileUtil.mkdirs(file))
							return false;
					}
					else
					{
						// Any refused or failed entry ends extraction with false, and files
						// already written stay on disk.
						if (!FileUtil.replaceWithNewFile(file))
							return false;
						try
						{
							fos = new FileOutputStream(file);
							StreamUtil.copy(jis, fos, -1, false);
						}
						finally
						{
							StreamUtil.close(fos);
						}
					}
					file.setLastModified(jarEntry.getTime());
					jis.closeEntry();
				}
				return true;
			}
			catch (IOException e)
			{
				logger.error("Unable to extract jar file " + source + " ?!", e);
				return false;
			}
			finally
			{
				StreamUtil.close(jis);
				StreamUtil.close(fis);
			}
		}
		return false;
	}

	private static void addEntry(String entryName, JarOutputStream jos, File source) throws IOException
	{
		// Directories get no entry of their own, only their files under name/child paths, so empty
		// directories are not stored.
		if (source.isDirectory())
		{
			File[] children = source.listFiles();
			if (children != null)
				for (int i = 0; i < children.length; i++)
				{
					File child = children[i];
					addEntry(entryName + '/' + child.getName(), jos, child);
				}
		}
		else
		{
			JarEntry entry = new JarEntry(entryName);
			entry.setTime(source.lastModified());
			jos.putNextEntry(entry);
			FileInputStream fis = null;
			try
			{
				fis = new FileInputStream(source);
				StreamUtil.copy(fis, jos, fis.available(), false);
			}
			finally
			{
				StreamUtil.close(fis);
			}
			jos.closeEntry();
		}
	}

}
