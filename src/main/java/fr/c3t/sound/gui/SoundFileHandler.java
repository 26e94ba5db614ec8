/*
 * Base for subclasses that let the user open or save a WAV file asynchronously and report the
 * result to a FileLoadListener. Subclasses supply asyncOpen and asyncSave. The shared helpers turn
 * a path into a FileProxy, check the audio format before notifying the listener and make sure a
 * target name ends in .wav. Errors are shown as dialogs over the studio panel given at
 * construction.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;
import fr.c3t.io.FileUtil;
import fr.c3t.io.remote.RemoteFile;
import fr.c3t.sound.SoundUtil;
import fr.c3t.swing.SwingUtil;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * Utility class to create and open .wav file
 */
public abstract class SoundFileHandler
{
	protected SoundStudioPanel	soundStudioPanel;
	
	protected SoundFileHandler(SoundStudioPanel soundStudioPanel)
	{
		this.soundStudioPanel = soundStudioPanel;		
	}
	
	protected abstract void asyncOpen(FileLoadListener listener);
	protected abstract void asyncSave(File defaultLocalFile, FileLoadListener listener);
	
	/**
	 * Returns null for a blank path or for a path that is not an existing regular file, such as a
	 * directory.
	 */
	protected FileProxy resolveFileProxy(String wavFile)
	{
		FileProxy fileProxy = null;
		
		if(StringUtils.isNotBlank(wavFile) && new File(wavFile).isFile())
		{
			fileProxy = new FileProxy(new File(wavFile));
		}
		
		return fileProxy;
	}
	
	/**
	 * A null proxy is ignored silently. When the format check fails, the listener is not called
	 * and an error dialog is shown instead.
	 */
	protected void loaded(FileProxy fileProxy, FileLoadListener listener)
	{
		if(fileProxy != null)
		{
			if(!SoundUtil.check8000Hz16BitsMono(fileProxy.getFile()))
			{
				showErrorDialog("Le format du fichier sélectionné n'est pas supporté.\nLe format attendu est PCM 8000Hz, 16 bits, mono.");
			}
			else
			{
				listener.loaded(fileProxy);
			}
		}
	}

	/**
	 * @return the file proxy, with a .wav extension appended if it had none
	 */
	public static FileProxy ensureWavExtension(FileProxy fileProxy)
	{
		// The extension test ignores case, so "msg.WAV" is returned unchanged while "msg" becomes
		// "msg.wav". A remote file gets a sibling in the same parent; a local one goes through the
		// File overload.
		if(fileProxy != null && !"wav".equalsIgnoreCase(FileUtil.getExtension(fileProxy.getName())))
		{
			if(fileProxy.isLocal())
			{
				fileProxy = new FileProxy(ensureWavExtension(fileProxy.getFile()));
			}
			else
			{
				RemoteFile remoteFile = fileProxy.getRemoteFile();
				fileProxy = new FileProxy(remoteFile.getParent().newChild(remoteFile.getName() + ".wav"));
			}
		}
		
		return fileProxy;
	}
	
	/**
	 * @return the file with the .wav extension added
	 */
	public static File ensureWavExtension(File wavFile)
	{
		return FileUtil.addExtension(wavFile, "wav");
	}

	public static interface FileLoadListener
	{
		public void loaded(FileProxy fileProxy);
	}
	
	protected void showErrorDialog(String message)
	{
		SwingUtil.showErrorDialog(soundStudioPanel, message);
	}
}
