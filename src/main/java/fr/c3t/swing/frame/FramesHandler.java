package fr.c3t.swing.frame;

import fr.c3t.icon.IconDatabase;
import fr.c3t.swing.AbstractC3tAction;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Gestionnaire des fenêtres de l'application.
 * <p>Retrouve les fenêtres ouvertes par leur clef ({@link #showFrame(Object)} ouvre ou réaffiche la
 * fenêtre d'une clef), retient leur emplacement à la fermeture pour le rétablir à la réouverture,
 * et quitte l'application après la fermeture de la dernière fenêtre ou par l'action "Quitter".</p>
 *
 * @param <F> le type des fenêtres.
 */
public abstract class FramesHandler<F extends DefaultFrame>
{
    /** Les emplacements des fenêtres fermées, par clef. */
    private final Map<Object, Rectangle> bounds = new HashMap<Object, Rectangle>();

    /** Action quitter l'application ({@code Ctrl+Q}). */
    private final AbstractC3tAction quitAction = new AbstractC3tAction("Quitter", IconDatabase.QUIT_16)
    {
        {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));
        }

        @Override
        protected void doActionPerformed(ActionEvent actionEvent)
        {
            quit();
        }
    };

    /**
     * Crée la fenêtre d'une clef.
     *
     * @param key : la clef de la fenêtre.
     * @return la nouvelle fenêtre.
     */
    protected abstract F createFrame(Object key);

    /**
     * Ouvre la fenêtre d'une clef, ou réaffiche celle qui est déjà ouverte.
     *
     * @param key : la clef de la fenêtre.
     * @return la fenêtre.
     */
    @SuppressWarnings("unchecked")
    public F showFrame(Object key)
    {
        F frame = (F) getFrame(key);
        if (frame == null)
        {
            frame = createFrame(key);
            Rectangle saved = bounds.get(key);
            if (saved != null)
            {
                frame.setBoundsToRestore(new Rectangle(saved));
            }
        }
        frame.ensureVisible();
        return frame;
    }

    /**
     * Renvoi la fenêtre ouverte d'une clef.
     *
     * @param key : la clef de la fenêtre (null : n'importe laquelle).
     * @return la fenêtre ouverte (affichable) de ce gestionnaire, ou null.
     */
    public DefaultFrame getFrame(Object key)
    {
        for (Frame frame : Frame.getFrames())
        {
            if ((frame instanceof DefaultFrame) && frame.isDisplayable()
                    && (((DefaultFrame) frame).getHandler() == this)
                    && ((key == null) || key.equals(((DefaultFrame) frame).getKey())))
            {
                return (DefaultFrame) frame;
            }
        }
        return null;
    }

    /** @return l'action quitter l'application. */
    public Action getQuitAction()
    {
        return quitAction;
    }

    /** @return la taille par défaut des fenêtres (null : taille préférée, centrée). */
    public Dimension getDefaultFrameSize()
    {
        return null;
    }

    /**
     * Ferme la fenêtre d'une clef en retenant son emplacement ; quitte après la dernière.
     *
     * @param key : la clef de la fenêtre.
     */
    public void frameClosing(Object key)
    {
        DefaultFrame frame = getFrame(key);
        if (frame != null)
        {
            Rectangle saved = frame.getBoundsToSave();
            if (saved != null)
            {
                bounds.put(key, saved);
            }
            frame.setVisible(false);
            frame.dispose();
        }
        if (getFrame(null) == null)
        {
            quit();
        }
    }

    /** Ferme toutes les fenêtres puis termine l'application. */
    protected void quit()
    {
        for (DefaultFrame frame = getFrame(null); frame != null; frame = getFrame(null))
        {
            frame.dispose();
        }
        System.exit(0);
    }
}
