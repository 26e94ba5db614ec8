/*
 * Acts as a file-chooser accessory that plays the selected audio file. The panel listens for
 * selection changes on the chooser and keeps the newest file in selectedFile, which the play
 * button then reads. The play button is enabled only while a file is selected. The stop button is
 * switched on and off only by the player's started and stopped callbacks. Those callbacks hand the
 * button updates to the Swing event thread through invokeLater, whatever thread the player calls
 * them from.
 */
package fr.c3t.swing.filechooser;

import fr.c3t.icon.IconDatabase;
import fr.c3t.sound.SoundPlayer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * L'accessoire de prévisualisation de fichiers audio pour les boîtes
 * de dialogue de sélection de fichiers.
 *
 * @see fr.c3t.swing.filechooser.SoundFilter Filtres de boîte de dialogue pour fichiers audio.
 */
public class SoundPreview extends JPanel implements PropertyChangeListener
{
    /** Fichier sélectionné prévisualable. */
    private File selectedFile;

    /** Le lecteur audio. */
    private SoundPlayer soundPlayer = new SoundPlayer();

    // composant graphiques
    private JButton playButton = new JButton();
    private JButton stopButton = new JButton();


    /**
     * Constructeur.
     *
     * @param fileChooser : la boîte de dialogue pour la quelle est construite
     *          la prévisualisation.
     */
    public SoundPreview(JFileChooser fileChooser)
    {
        initComponents();
        // Registering only for the selected-file property means propertyChange receives only
        // selection events, which is what makes the File cast there hold.
        fileChooser.addPropertyChangeListener(
                JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, this);

        soundPlayer.setListener(new SoundPlayer.Listener() {
            public void playStopped()
            {
                // The button change is queued on the event dispatch thread rather than done
                // directly in the callback's thread.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        stopButton.setEnabled(false);
                    }
                });
            }
            public void playStarted()
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run()
                    {
                        stopButton.setEnabled(true);
                    }
                });
            }
        });
    }


    /** {@inheritDoc} */
    public void propertyChange(PropertyChangeEvent e)
    {
        // A null new value means the selection was cleared, and the next line then disables play.
        selectedFile = (File)e.getNewValue();
        playButton.setEnabled(selectedFile != null);
    }


    private void initComponents()
    {
        playButton.setText("Lire le fichier");
        playButton.setIcon(IconDatabase.PLAY_16);
        playButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                playButton_actionPerformed(e);
            }
        });
        // Stop starts disabled because only the playStarted callback turns it on.
        stopButton.setEnabled(false);
        stopButton.setText("Arrêter la lecture");
        stopButton.setIcon(IconDatabase.STOP_16);
        stopButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                stopButton_actionPerformed(e);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        // The two buttons are stacked in one column between container gaps, so both align on the
        // leading edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(playButton)
                        .addComponent(stopButton))
                    .addContainerGap()));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(playButton)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(stopButton)
                    .addContainerGap()));

        // Both buttons take the width of the wider one, so the stacked column looks even.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {playButton, stopButton});
        this.setLayout(layout);
    }


    void playButton_actionPerformed(ActionEvent e)
    {
        // This guard keeps play from being called without a path, for example if the handler runs
        // after the selection was cleared.
        if (selectedFile != null)
        {
            soundPlayer.play(selectedFile.getAbsolutePath());
        }
    }

    void stopButton_actionPerformed(ActionEvent e)
    {
        // Stop does not change the button here; the stop button is disabled only when the player
        // reports playStopped.
        soundPlayer.stopPlaying();
    }
}
