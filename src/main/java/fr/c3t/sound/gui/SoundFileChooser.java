/*
 * A Swing panel that shows a chosen sound file's name in a read-only field and draws its waveform
 * in a scrollable view. It also hands out an audio stream over that file, cut to the waveform
 * selection when there is one. Until setFileProxy has been given a non-null file, getStream
 * returns null. The open button is exposed through getOpenButton so outside code can attach the
 * browse action, since this panel registers no listener on it.
 */
package fr.c3t.sound.gui;

import fr.c3t.io.FileProxy;
import fr.c3t.io.StreamUtil;
import fr.c3t.sound.ShortenAudioInputStream;

import java.io.IOException;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;

class SoundFileChooser extends JPanel
{
	
	/**
	 * Set only by setFileProxy with a non-null value and never cleared afterwards.
	 */
	private FileProxy fileProxy;
	private JTextField textField;
	private JLabel label;
	private JScrollPane scrollPane;
	private JButton openButton;
	private SingleWaveformPanel singleWaveformPanel;

	/**
	 * Create the panel.
	 */
	public SoundFileChooser()
	{
		initComponents();
	}

	
	/**
	 * A negative selection begin means nothing is selected, so the whole file is streamed.
	 * Otherwise the file stream is wrapped to cover only the range from the selection begin to the
	 * selection end.
	 */
	public AudioInputStream getStream() throws Exception
	{
		AudioInputStream ais = null;
		
		if(fileProxy != null)
		{
			ais = AudioSystem.getAudioInputStream(fileProxy.getFile());
	        
			long begin = singleWaveformPanel.getSelectionBegin();
	        
			if(begin >= 0)
			{
				try
				{
					ais = new ShortenAudioInputStream(ais, begin, singleWaveformPanel.getSelectionEnd());
				}
				catch(IOException e)
				{
					// Closes the file stream opened above before rethrowing, so a failed wrap does
					// not leave it open.
					StreamUtil.close(ais);
					throw e;
				}
			}
		}
		
		return ais;
	}
	
	public JButton getOpenButton()
	{
		return openButton;
	}

	public void setFileProxy(FileProxy fileProxy)
	{
		// A null argument is ignored, so the previous file, text and waveform stay as they were.
		if(fileProxy != null)
		{
			this.fileProxy = fileProxy;
			textField.setText(fileProxy.toString());
			singleWaveformPanel.setWaveFile(fileProxy.getFile());
		}
	}
	
	public FileProxy getFileProxy()
	{
		return fileProxy;
	}

	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		label = new JLabel("Fichier :");
		
		textField = new JTextField();
		textField.setEditable(false);
		
		openButton = new JButton("Parcourir...");
		
		scrollPane = new JScrollPane();
		
		// The waveform sits inside the scroll pane so that a waveform larger than the visible area
		// can be scrolled.
		singleWaveformPanel = new SingleWaveformPanel();
		scrollPane.setViewportView(singleWaveformPanel);
		
		GroupLayout groupLayout = new GroupLayout(this);
		// Horizontally, the label, field and button share one row, and the scroll pane spans the
		// full width below them; the field and the scroll pane take up any extra width.
		groupLayout.setHorizontalGroup(
				groupLayout.createParallelGroup(Alignment.TRAILING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.TRAILING)
							.addComponent(scrollPane, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
							.addGroup(groupLayout.createSequentialGroup()
								.addComponent(label)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(textField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(openButton)))
						.addContainerGap())
		);
		// Vertically, the row is aligned on the text baseline at the top, and the scroll pane
		// takes all the remaining height.
		groupLayout.setVerticalGroup(
				groupLayout.createParallelGroup(Alignment.LEADING)
					.addGroup(groupLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(groupLayout.createParallelGroup(Alignment.BASELINE)
							.addComponent(label)
							.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(openButton))
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addContainerGap())
		);
		setLayout(groupLayout);
	}
}
