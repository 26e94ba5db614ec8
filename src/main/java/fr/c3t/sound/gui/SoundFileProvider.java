/*
 * Base for the sources of audio the studio panel can use. Each one supplies its editing component
 * and a stream of its sound, and can store or restore its settings in a metadata map.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;

import java.awt.Component;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;

public abstract class SoundFileProvider
{
	protected SoundStudioPanel soundStudioPanel;

	protected SoundFileProvider(SoundStudioPanel soundStudioPanel)
	{
		this.soundStudioPanel = soundStudioPanel;
	}
	
	public abstract Component getComponent();
	
	public abstract AudioInputStream getStream() throws Exception;
	
	public abstract void saveMetaData(Map<String, Object> metaData);
	public abstract boolean loadMetaData(Map<String, String> metaData);
	
	protected void setMessageFile(FileProxy fileProxy)
	{
		soundStudioPanel.setMessageFile(fileProxy);
	}
}
