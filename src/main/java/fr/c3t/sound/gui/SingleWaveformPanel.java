package fr.c3t.sound.gui;

import fr.c3t.swing.SwingUtil;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Représente le tracé de la forme d'onde des données audio.
 * Elle peut ne représenter qu'une seule piste (channel),
 * utilisez un tableau pour plusieurs.
 */
public class SingleWaveformPanel extends JPanel {
    private static final Color BACKGROUND_COLOR = Color.GRAY;
    private static final Color REFERENCE_LINE_COLOR = Color.BLACK;
    private static final Color WAVEFORM_COLOR = Color.BLUE;
    private static final Color SELECTION_COLOR = Color.GREEN;
    private static final Color LINE_COLOR = Color.BLACK;

    private AudioData audioData;
    private int channelIndex;

    /**
     * IDLE when nothing is being dragged; the three other states say whether a drag moves the new
     * selection or one of its edges.
     */
    private enum State {IDLE, DRAGGING, RESIZING_LEFT, RESIZING_RIGHT};
    /**
     * startDrag -1 means no selection. startDrag and endDrag are x pixels in either order, and
     * readers take their min and max.
     */
    private int startDrag = -1;
    private int endDrag = -1;
    private State state = State.IDLE;
    /**
     * -1 when the pointer is outside, which hides the cursor line.
     */
    private int mouseX = -1;
    /**
     * Construit un composant vide pour tracer la forme d'onde. 
     */
    public SingleWaveformPanel() {
        setBackground(BACKGROUND_COLOR);
        addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent e) {
                // A click without a drag clears the selection.
                if(startDrag != -1) {
                    startDrag = -1;
                    repaint();
                }
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseReleased(MouseEvent e) {
                // Ending a drag keeps the selection and only resets the state and cursor.
                if(state != State.IDLE) {
                    state = State.IDLE;
                    updateCursor(e.getX());
                }
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
                mouseX = -1;
                updateCursor(e.getX());
                repaint();
            }
        });
        addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
                int x = e.getX();
                switch(state) {
                    case IDLE:
                        if(startDrag != -1) {
                            // Grab zone of 5 pixels around each edge. The start edge is tested
                            // first, so it wins when both edges are that close.
                            if(Math.abs(startDrag-x) <= 5) {// resize startDrag
                                state = State.RESIZING_LEFT;
                                startDrag = x;
                            } else if(Math.abs(endDrag-x) <= 5) {// resize endDrag
                                state = State.RESIZING_RIGHT;
                                endDrag = x;
                            }
                        }
                        // Not near an edge: drop the old selection and start a zero-width one at
                        // the pointer.
                        if(state == State.IDLE) {// pas de redimensionnement en cours
                            // commence une nouvelle sélection
                            state = State.DRAGGING;
                            startDrag = x;
                            endDrag = startDrag;
                        }
                        updateCursor(x);
                        break;
                    case DRAGGING:
                    // Dragging past startDrag is allowed, since painting and the selection getters
                    // use min and max.
                    case RESIZING_RIGHT:
                        endDrag = x;
                        break;
                    case RESIZING_LEFT:
                        startDrag = x;
                }
                repaint();
                checkScrollPane(x, e.getY());
            }

            public void mouseMoved(MouseEvent e) {
                mouseX = e.getX();
                updateCursor(e.getX());
                repaint();
            }
        });
        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                if(audioData != null) {
                    // Starts from the preferred width once one is set, so wheel steps compound on
                    // the last zoom instead of on the laid-out width.
                    int width = isPreferredSizeSet() ? getPreferredSize().width : getWidth();
                    if(e.getWheelRotation() > 0) {// décrément
                        // Stops shrinking once the layout stretches the panel wider than its
                        // preferred width.
                        if(getWidth() > getPreferredSize().width)
                            return;
                        width *= Math.pow(0.95, e.getWheelRotation());
                        // Each notch scales by 5%. The extra -1 (or +1 below) makes small widths
                        // still change after int truncation: 10 * 1.05 truncates back to 10.
                        // Example: 1000 wide, one notch down gives 949.
                        width--;
                    } else {// incrément
                        // At full resolution sample() returned the data itself, so growing wider
                        // would add nothing.
                        if(audioData.lastSampledIsThis())// déjà le nb max de samples
                            return;
                        width *= Math.pow(1.05, -e.getWheelRotation());
                        width++;
                    }
                    setPreferredSize(new Dimension(width, SingleWaveformPanel.this.getHeight()));
                    SingleWaveformPanel.this.revalidate();
                }
            }
        });
        setToolTipText("Cliquez puis déplacez pour sélectionner une zone du fichier");
    }

    /**
     * Construit un composant pour tracer la forme d'onde d'une des pistes du fichier.
     * @param audioData les données audio du fichier
     * @param channelIndex indice de la piste à représenter (0=piste gauche par exemple)
     */
    public SingleWaveformPanel(AudioData audioData, int channelIndex) {
        this();
        setData(audioData, channelIndex);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int lineHeight = getHeight() / 2;
        g.setColor(REFERENCE_LINE_COLOR);
        g.drawLine(0, lineHeight, getWidth(), lineHeight);
        // dessin zone sélectionnée
        if(startDrag != -1) {
            g.setColor(SELECTION_COLOR);
            g.fillRect(Math.min(startDrag, endDrag), 0, Math.abs(endDrag - startDrag),  getHeight());
        }
        if(state == State.IDLE && mouseX != -1) {// trace le curseur
            g.setColor(LINE_COLOR);
            g.drawLine(mouseX, 0, mouseX, getHeight());
        }
        if(audioData == null)
            return;
        g.setColor(WAVEFORM_COLOR);
        // restreindre les données si nécessaire
        AudioData audioData = this.audioData.sample(getWidth());
        // récupérer les données de la piste demandée
        int[] samples = audioData.getAudio(channelIndex);
        // calcul du facteur pour normaliser les données
        double scaleFactor = ((float) getHeight()) / ((audioData.getBiggestSample() * 2) * 1.2f);
        // milieu de la fenêtre pour tracer les samples
        int mid = getHeight() / 2;
        // tracer chaque sample
        for(int x=0; x<samples.length; x++) {
            double scaledSample = samples[x] * scaleFactor;
            int y = (int) (mid - scaledSample);
            int y2 = (int) (mid + scaledSample);
            // Each column is a vertical line symmetric around mid; a negative sample just swaps
            // the ends.
            g.drawLine(x, y, x, y2);
        }
    }

    /**
     * Affecte les données audio à représenter.
     * @param audioData les données audio
     * @param channelIndex indice de la piste à représenter
     */
    public void setData(AudioData audioData, int channelIndex) {
        this.audioData = audioData;
        this.channelIndex = channelIndex;
        // Pixel positions of an old selection do not apply to new data, so the selection is
        // dropped.
        startDrag = -1;
        state = State.IDLE;
        repaint();
    }

    /**
     * Charge un fichier WAV ou AU pour le tracé de la forme d'onde (asynchrone).
     * @param file fichier à charger
     */
    public void setWaveFile(final File file) {
        new SwingWorker<AudioData, Void>() {
            @Override
            protected AudioData doInBackground() throws Exception {
                // Runs off the Swing event thread. done() runs back on it, where the panel is
                // updated.
                return new AudioData(file);
            }
            @Override
            protected void done() {
                try {
                    // If interrupted, nothing changes and the previous waveform stays.
                    setData(get(), 0);
                } catch(InterruptedException e) {
                } catch(ExecutionException e) {
                    // A failed load clears the waveform instead of keeping the previous file's.
                    setData(null, 0);
                    // a remote file proxy has no local file to draw
                    if (file != null) {
                        SwingUtil.showErrorDialog(SingleWaveformPanel.this, "Impossible de charger le fichier " + file + ".", e.getCause());
                    }
                }
            }
        }.execute();
    }
    /**
     * Renvoie la position de départ de la sélection.
     * @return position de départ ou -1 si aucune sélection
     */
    public long getSelectionBegin() {
        // Converts pixel positions to milliseconds using the width last painted, so the result
        // matches what the user sees.
        return startDrag != -1 ? audioData.getTimeInMillis(Math.min(startDrag, endDrag)) : -1;
    }
    /**
     * Renvoie la position de fin de la sélection.
     * @return position de fin ou -1 si aucune sélection
     */
    public long getSelectionEnd() {
        return startDrag != -1 ? audioData.getTimeInMillis(Math.max(startDrag, endDrag)) : -1;
    }

    /**
     * In IDLE the cursor previews what a drag would do at x. When nothing matches it stays null,
     * which makes the panel use its parent's cursor.
     */
    private void updateCursor(int x) {
        // modification du curseur
        Cursor cursor = null;
        switch(state) {
            case DRAGGING:
                cursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                break;
            case RESIZING_RIGHT:
                cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                break;
            case IDLE:// au lieu de mouseX pour prendre la nouvelle position
                if(Math.abs(startDrag-x) <= 5) {// resize startDrag
                    cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                } else if(Math.abs(endDrag-x) <= 5) {// resize endDrag
                    cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
                }
                break;
            case RESIZING_LEFT:
                cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                break;
        }
        if(cursor != getCursor())
            setCursor(cursor);
    }

    /**
     * Fait défiler le composant horizontalement si nécessaire.
     * @param x position en abscisses du pointeur
     * @param y position en ordonnées du pointeur
     */
    private void checkScrollPane(int x, int y) {
        // Only scrolls while the pointer is inside the panel and the panel is the view of a
        // viewport; the viewport's parent is cast to JScrollPane.
        if(x >= 0 && x < getWidth() && getParent() instanceof JViewport) {
            JViewport viewport = (JViewport) getParent();
            JScrollPane scrollPane = (JScrollPane) viewport.getParent();
            // conversion du pointeur par rapport au conteneur
            Point point = SwingUtilities.convertPoint(SingleWaveformPanel.this, x, y, scrollPane);
            if(point.x > scrollPane.getViewport().getSize().width) {// pointeur à droite
                // When the pointer passes either visible edge, a 100-pixel box starting 10 pixels
                // left of it is scrolled into view.
                scrollRectToVisible(new Rectangle(x - 10, 0, 100, 100));
            } else if(point.x < 0) {// pointeur à gauche
                scrollRectToVisible(new Rectangle(x - 10, 0, 100, 100));
            }
        }
    }
}
