/*
 * A Swing panel where the user types text, picks a voice and inserts provider tags, then gets the
 * spoken text as an audio stream. getStream asks the provider to vocalize the text and writes the
 * result to a temporary WAV file. It reuses that file while the text is unchanged, with oldText
 * acting as the cache key. A voice change or a failed write clears that key.
 * setTextToSpeechProvider must be called before use, because it fills both the voice list and the
 * tag menu.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.StreamUtil;
import fr.c3t.sound.TextToSpeechProvider;
import fr.c3t.sound.TextToSpeechProvider.Voice;
import fr.c3t.swing.SwingUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle.ComponentPlacement;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class TextToSpeechPanel extends JPanel
{
	
	private static Logger logger = Logger.getLogger(TextToSpeechPanel.class);
	
	private TextToSpeechProvider textToSpeechProvider;
	/**
	 * Text whose audio was last written to tempFile; null means the file must not be reused.
	 */
	private String				oldText;
	/**
	 * Created on the first synthesis, overwritten by each later one and marked for deletion when
	 * the JVM exits.
	 */
	private File				tempFile;
	private JPopupMenu			tagPopupMenu	= new JPopupMenu();

	private JLabel		label;
	private JComboBox	voiceComboBox;
	private JScrollPane	scrollPane;
	private JTextArea	textArea;
	private JToggleButton tagButton;
	
	public TextToSpeechPanel()
	{
		this.initComponents();
	}
	
	/**
	 * Returns null for empty or whitespace-only text. Example: asking twice for "Bonjour" with the
	 * same voice synthesizes only once, and the second call just reopens tempFile.
	 */
	public AudioInputStream getStream() throws Exception
	{
		String text = this.getText();

		if(StringUtils.isBlank(text))
		{
			return null;
		}
		
		if(oldText != null && oldText.equals(text))
		{
			return AudioSystem.getAudioInputStream(tempFile);
		}
		
		InputStream is;
		
		try
		{
			is = textToSpeechProvider.vocalize(text, this.getVoice());
		}
		catch (Exception e)
		{
			// Any provider failure is rethrown with a message for the user, keeping the original
			// as its cause.
			throw new Exception("Impossible de vocaliser le texte", e);
		}
		
		try
		{
			if(tempFile == null)
			{
				tempFile = File.createTempFile("tts", ".wav");
				tempFile.deleteOnExit();
			}
			
			StreamUtil.copy(is, new FileOutputStream(tempFile));
			// Set only after the copy completes, so a write that failed part way is never treated
			// as cached audio.
			oldText = text;
			
			return AudioSystem.getAudioInputStream(tempFile);
		}
		catch(IOException e)
		{
			logger.error("cannot generate wav file ?!", e);
			// Forces the next call to synthesize again instead of reading a file that may be only
			// partly written.
			oldText = null;
			throw new Exception("Impossible de sauvegarder le fichier son", e);
		}
		finally
		{
			// The provider's stream is closed whether the write succeeds or fails.
			StreamUtil.close(is);
		}
	}
	
	public void setTextToSpeechProvider(TextToSpeechProvider textToSpeechProvider)
	{
		this.textToSpeechProvider = textToSpeechProvider;
		
		// On a RemoteException the error is only logged, and the voice list and tag menu may be
		// left partly filled.
		try
		{
			for(Voice voice : this.textToSpeechProvider.getAvailableVoices())
			{
				voiceComboBox.addItem(voice);
			}
			
			for(TextToSpeechProvider.TTSTag tag : this.textToSpeechProvider.getSupportedTags())
			{
				// A final copy is needed so the anonymous action can capture the tag.
				final TextToSpeechProvider.TTSTag finalTag = tag;
				tagPopupMenu.add(new JMenuItem(new AbstractAction(tag.getName())
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						addTag(finalTag);
					}
				}));
			}
		}
		catch (RemoteException e)
		{
			logger.error("cannot get tts properties ?!", e);
		}
	}

	public TextToSpeechProvider getTextToSpeechProvider()
	{
		return textToSpeechProvider;
	}

	public void setVoice(Voice voice)
	{
		voiceComboBox.setSelectedItem(voice);
	}
	
	/**
	 * Matches the name against each item's string form. A null name, or one with no match, leaves
	 * the selection unchanged.
	 */
	public void setVoice(String voice)
	{
		if(voice != null)
		{
			for(int i=0;i<voiceComboBox.getItemCount();i++)
			{
				if(voiceComboBox.getItemAt(i).toString().equals(voice))
				{
					voiceComboBox.setSelectedIndex(i);
					return;
				}
			}
		}
	}
	
	public Voice getVoice()
	{
		return (Voice)voiceComboBox.getSelectedItem();
	}
	
	public void setText(String text)
	{
		textArea.setText(text);
	}
	
	public String getText()
	{
		return textArea.getText();
	}
	
	private void selectTag()
	{
		// Makes the popup as wide as the tag button and opens it just below the button.
		tagPopupMenu.setSize(this.tagButton.getWidth(), tagPopupMenu.getHeight());
		tagPopupMenu.show(this, this.tagButton.getX(), this.tagButton.getY() + this.tagButton.getHeight());
	}

	/**
	 * Prompts for each required parameter in turn, using the entry's value as the question.
	 * Cancelling any prompt aborts without inserting anything. The tag text is appended at the end
	 * of the text, not at the caret. If building the tag fails, the error is shown in a dialog.
	 */
	private void addTag(TextToSpeechProvider.TTSTag tag)
	{
		Map<String, String> requiredParameters = tag.getRequiredParameters();
		Map<String, String> parameters = new HashMap<String, String>();
		
		if(requiredParameters != null)
		{
			for(Map.Entry<String, String> entry : requiredParameters.entrySet())
			{
				String value = JOptionPane.showInputDialog(this, entry.getValue(), tag.getDescription(), JOptionPane.QUESTION_MESSAGE);
				
				if(value == null)
				{
					return;
				}
				
				parameters.put(entry.getKey(), value);
			}
		}
		
		try
		{
			textArea.append(tag.getValue(parameters));
		}
		catch(Exception e)
		{
			SwingUtil.showErrorDialog(this, tag.getDescription(), e.getMessage(), null);
		}
	}

	
	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{		
		label = new JLabel("Voix :");
		
		voiceComboBox = new JComboBox();
		// Any change of voice must invalidate the cached audio, which the handler below does.
		voiceComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				do_voiceComboBox_itemStateChanged(e);
			}
		});
		
		scrollPane = new JScrollPane();
		
		tagButton = new JToggleButton();
		tagButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				do_tagButton_actionPerformed(e);
			}
		});
		tagButton.setText("Insérer une commande");
		
		GroupLayout groupLayout = new GroupLayout(this);
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.LEADING)
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(scrollPane)
							.addContainerGap())
						.addGroup(groupLayout.createSequentialGroup()
							.addComponent(label)
							.addPreferredGap(ComponentPlacement.RELATED)
							.addComponent(voiceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addGap(18)
							.addComponent(tagButton)))
			)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addGroup(groupLayout.createSequentialGroup()
					.addContainerGap()
					.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
						.addComponent(label)
						.addComponent(voiceComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(tagButton))
					.addPreferredGap(ComponentPlacement.RELATED)
					.addComponent(scrollPane)
					.addContainerGap())
		);
		
		// Created after the layout groups are built; it is reached only through the scroll pane,
		// which is already placed in the layout.
		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		setLayout(groupLayout);
	}
	
	protected void do_voiceComboBox_itemStateChanged(ItemEvent e) {
		// Fires for programmatic selections too, such as setVoice or filling the list, so the next
		// getStream synthesizes again with the selected voice.
		oldText = null;
	}
	protected void do_tagButton_actionPerformed(ActionEvent e) {
		selectTag();
	}
}
