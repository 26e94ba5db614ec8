/*
 * Adapts a TextToSpeechPanel into a SoundFileProvider: the panel serves as the component, its
 * synthesized speech as the stream, and its text and voice as the metadata.
 */
package fr.c3t.sound.gui;

import fr.c3t.sound.TextToSpeechProvider;

import java.awt.Component;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;

public class TTSSoundFileProvider extends SoundFileProvider
{
	
	private TextToSpeechPanel	ttsProviderPanel = new TextToSpeechPanel();

	public TTSSoundFileProvider(SoundStudioPanel soundStudioPanel, TextToSpeechProvider textToSpeechProvider)
	{
		super(soundStudioPanel);
		ttsProviderPanel.setTextToSpeechProvider(textToSpeechProvider);
	}

	@Override
	public Component getComponent()
	{
		return ttsProviderPanel;
	}

	@Override
	public AudioInputStream getStream() throws Exception
	{
		return ttsProviderPanel.getStream();
	}

	@Override
	public void saveMetaData(Map<String, Object> metaData)
	{
		metaData.put("text", ttsProviderPanel.getText());
		// The voice is stored as a Voice object, and loadMetaData matches it back by comparing its
		// string form with the combo box items.
		metaData.put("voice", ttsProviderPanel.getVoice());
	}

	@Override
	public boolean loadMetaData(Map<String, String> metaData)
	{
		// Settings are restored only when a "text" entry exists, and the return value tells the
		// caller whether they were. A missing "voice" entry leaves the current voice selected.
		if(metaData.get("text") != null)
		{
			ttsProviderPanel.setText(metaData.get("text"));
			ttsProviderPanel.setVoice(metaData.get("voice"));
			
			return true;
		}
		
		return false;
	}

}
