package fr.c3t.swing.calendar.timeline;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JPanel;

/**
 * Base panel of the time line: listens to its own mouse events and to the keys of the component it is registered on,
 * and paints with or without antialiasing. The subclass handles the key presses and the mouse presses, drags and moves.
 */
public abstract class RendererPanel extends JPanel implements KeyListener, MouseListener, MouseMotionListener {

    /** True if the drawing is antialiased. */
    private boolean antialiasing = true;

    /**
     * Creates the panel and registers it as its own mouse and mouse motion listener.
     */
    public RendererPanel() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    /**
     * Turns antialiasing on or off (off while dragging for speed).
     * @param antialiasing true to antialias the drawing
     */
    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /**
     * Paints the background and sets the antialiasing hints of the graphics.
     * @see javax.swing.JComponent#paintComponent(Graphics)
     */
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, antialiasing
                ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, antialiasing
                ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON : RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    /** @see KeyListener#keyTyped(KeyEvent) */
    public void keyTyped(KeyEvent e) {
    }

    /** @see MouseListener#mouseClicked(MouseEvent) */
    public void mouseClicked(MouseEvent e) {
    }

    /** @see MouseListener#mouseEntered(MouseEvent) */
    public void mouseEntered(MouseEvent e) {
    }

    /** @see MouseListener#mouseExited(MouseEvent) */
    public void mouseExited(MouseEvent e) {
    }
}
