package fr.c3t.swing.frame;

import fr.c3t.icon.IconDatabase;
import fr.c3t.swing.AbstractC3tAction;
import fr.c3t.swing.SwingUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * Les fenêtres de l'application.
 * 
 * Les fenêtre supportent le full-screen, l'impression et la sauvegarde et le
 * rétablissement de leurs emplacement.
 *
 * @see fr.c3t.swing.frame.FramesHandler Gestionnaire de fenêtre.
 */
public class DefaultFrame extends JFrame implements Printable
{
    /** Nom de l'action fermer la fenêtre clavier dans l'{@link ActionMap}. */
    public static final String CLOSE_ACTION_COMMAND = "closeAction";

    /** Nom de l'action passage en plein écran clavier dans l'{@link ActionMap}. */
    public static final String ENTER_FULL_SCREEN_ACTION_COMMAND = "enterFullScreenAction";

    /** Nom de l'action retour au mode normal clavier dans l'{@link ActionMap}. */
    public static final String QUIT_FULL_SCREEN_ACTION_COMMAND = "quitFullScreenAction";

    /** Nom de l'action imprimer dans l'{@link ActionMap}. */
    public static final String PRINT_ACTION_COMMAND = "printAction";


    private static Logger logger = Logger.getLogger(DefaultFrame.class);


    private FramesHandler<?> handler;
    private Object key;
    private Rectangle savedBounds;
    private JMenuBar savedMenuBar;


    /**
     * Construit une fenêtre par défaut.
     * 
     * Les différents raccourcis clavier sont repris (fermer la fenêtre et quitter
     * l'application).
     *
     * @param handler : le gestionnaire de la fenêtre.
     * @param key : la clef de la fenêtre.
     * @param content : le contenu de la fenêtre (null si non-défini).
     */
    public DefaultFrame(FramesHandler<?> handler, Object key, Component content)
    {
        this(handler, null, key, content);
    }

    /**
     * Construit une fenêtre par défaut.
     * 
     * Les différents raccourcis clavier sont repris (fermer la fenêtre et quitter
     * l'application).
     *
     * @param handler : le gestionnaire de la fenêtre.
     * @param title : le titre de la fenêtre.
     * @param key : la clef de la fenêtre.
     */
    public DefaultFrame(FramesHandler<?> handler, String title, Object key)
    {
        this(handler, title, key, null);
    }

    /**
     * Construit une fenêtre par défaut.
     * 
     * Les différents raccourcis clavier sont repris (fermer la fenêtre et quitter
     * l'application).
     *
     * @param handler : le gestionnaire de la fenêtre.
     * @param title : le titre de la fenêtre.
     * @param key : la clef de la fenêtre.
     * @param content : le contenu de la fenêtre (null si non-défini).
     */
    public DefaultFrame(FramesHandler<?> handler, String title, Object key,
                        Component content)
    {
        super(title);

        this.handler = handler;
        this.key = key;

        // The frame never hides or disposes itself on close; windowListener passes the closing to
        // the handler, which decides.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setIconImages(IconDatabase.C3T_IMAGES);

        if (content != null)
        {
            getContentPane().add(content,BorderLayout.CENTER);
        }

        // Instance fields such as windowListener and the actions are set right after super(), so
        // they are already non-null in this constructor.
        addWindowListener(windowListener);

        // pour pouvoir quitter le plein écran avec la touche "ESC"
        getRootPane().registerKeyboardAction(quitFullScreenAction,
                                             KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                             JComponent.WHEN_IN_FOCUSED_WINDOW);

        // fermer, plein écran et imprimer avec les raccourcis de leurs actions
        for (AbstractC3tAction action : new AbstractC3tAction[] { closeAction, fullScreenAction, printAction })
        {
            // Each action is bound to its own accelerator. quitFullScreenAction has none, so it
            // has the separate Escape binding above.
            getRootPane().registerKeyboardAction(action, (KeyStroke) action.getValue(AbstractC3tAction.ACCELERATOR_KEY),
                                                 JComponent.WHEN_IN_FOCUSED_WINDOW);
        }

        // pour pouvoir quitter l'application avec le raccourci de l'action quitter
        getRootPane().registerKeyboardAction(this.getHandler().getQuitAction(),
                (KeyStroke)this.getHandler().getQuitAction().getValue(AbstractC3tAction.ACCELERATOR_KEY),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        // positionne la fenêtre à l'emplacement par défaut
        restoreBounds();

        // The actions are also stored under public names so other code can find them in the
        // ActionMap.
        getRootPane().getActionMap().put(CLOSE_ACTION_COMMAND, closeAction);
        getRootPane().getActionMap().put(ENTER_FULL_SCREEN_ACTION_COMMAND, fullScreenAction);
        getRootPane().getActionMap().put(QUIT_FULL_SCREEN_ACTION_COMMAND, quitFullScreenAction);
        getRootPane().getActionMap().put(PRINT_ACTION_COMMAND, printAction);
    }


    public FramesHandler<?> getHandler()
    {
        return handler;
    }

    public Object getKey()
    {
        return key;
    }

    public Component getContent()
    {
        // Assumes the content pane holds at least one component; otherwise getComponent(0) throws.
        return getContentPane().getComponent(0);
    }

    /** Assure la visibilité de la fenêtre. */
    public void ensureVisible()
    {
        // maximize only clears the iconified bit; it does not set MAXIMIZED_BOTH.
        maximize();
        setVisible(true);
    }

    /**
     * Retourne les dimensions à sauvegarder.
     *
     * @return si full-screen, retourne les anciennes dimensions avant
     * le full-screen. Sinon, les dimensions actuelles.
     */
    public Rectangle getBoundsToSave()
    {
        // In full screen this can be null when the frame went full screen before it was ever shown
        // and no bounds were saved.
        return isFullScreen() ? savedBounds : getBounds();
    }

    /**
     * Met les dimensions sauvegardées à jour.
     *
     * @param bounds les dimensions sauvegardées.
     */
    public void setBoundsToRestore(Rectangle bounds)
    {
        // The rectangle is kept by reference and restoreBounds may change it in place, so the
        // caller's object can be clamped.
        savedBounds = bounds;
        restoreBounds();
    }


    /** S'assure que la fenêtre est en plein écran, décorations en moins. */
    public void fullScreen()
    {
        // A hidden frame is never full screen, so calling this on a hidden frame always proceeds.
        if (isFullScreen()) return;

        // Bounds are taken only from a shown frame; otherwise the earlier savedBounds are kept.
        if (isVisible())
        {
            savedBounds = getBounds();
        }
        // The menu bar is stored so quitFullScreen can put it back.
        savedMenuBar = getJMenuBar();
        setJMenuBar(null);
        // Decorations can only change while the frame is not displayable, which doSetUndecorated
        // ensures; setVisible below shows it again.
        doSetUndecorated(true);
        setExtendedState(getExtendedState() | MAXIMIZED_BOTH);
        setVisible(true);
    }

    /** S'assure que la fenêtre n'est plus en plein écran, décorations de nouveau présentes. */
    public void quitFullScreen()
    {
        if (!isFullScreen()) return;

        setJMenuBar(savedMenuBar);
        savedMenuBar = null;
        doSetUndecorated(false);
        // MAXIMIZED_BOTH is cleared before restoreBounds so the saved size is applied to a normal
        // window.
        setExtendedState(getExtendedState() & ~MAXIMIZED_BOTH);
        restoreBounds();
        setVisible(true);
    }

    /**
     * Teste la fenêtre est en mode plein écran (affichée, décoration
     * en moins, taille maximale).
     *
     * @return true si la fenêtre est en mode plein écran, sinon false.
     */
    public boolean isFullScreen()
    {
        return isVisible() && isUndecorated() &&
               ((getExtendedState() & MAXIMIZED_BOTH) != 0);
    }

    /** Iconifie la fenêtre. */
    public void minimize()
    {
        if ((getExtendedState() & Frame.ICONIFIED) == 0)
        {
            setExtendedState(getExtendedState() | Frame.ICONIFIED);
        }
    }

    /** Maximise la fenêtre. */
    public void maximize()
    {
        if ((getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED)
        {
            setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
        }
    }

    /** Modifie le style de la fenêtre avec ou sans décorations.
     * @param undecorated : true pour sans décorations, false pour avec.
     */
    private void doSetUndecorated(boolean undecorated)
    {
        // setUndecorated throws on a displayable frame, so the frame is disposed first.
        // windowListener is removed during dispose so it receives none of the events dispose
        // fires.
        if (isDisplayable())
        {
            removeWindowListener(windowListener);
            dispose();
            addWindowListener(windowListener);
        }
        setUndecorated(undecorated);
    }

    /** Réajuste les bounds de la fenêtre aux bounds sauvegardées. */
    public void restoreBounds()
    {
        // Example with a 1024x768 screen: a default of 800x600 gives x=112, y=84; a default of
        // 1200x900 is clamped to 1024x768 at 0,0.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension defaultFrameSize = handler.getDefaultFrameSize();

        if (savedBounds == null)
        {
            if (defaultFrameSize == null)
            {
                // With no saved and no default size, the frame is only centered; savedBounds stays
                // null and setBounds is skipped.
                SwingUtil.centerFrame(this, true, false);
            }
            else
            {
                savedBounds = new Rectangle();
                savedBounds.width = Math.min(defaultFrameSize.width, screenSize.width);
                savedBounds.height = Math.min(defaultFrameSize.height, screenSize.height);
                savedBounds.x = (screenSize.width - savedBounds.width) / 2;
                savedBounds.y = (screenSize.height - savedBounds.height) / 2;
            }
        }
        else
        {
            // Negative sizes become 0 and oversize values are cut to the screen; x and y are not
            // checked.
            savedBounds.width = Math.min(Math.max(0, savedBounds.width), screenSize.width);
            savedBounds.height = Math.min(Math.max(0, savedBounds.height), screenSize.height);

            if (defaultFrameSize != null)
            {
                // A width or height of 0 takes the default size when there is one, and stays 0
                // otherwise.
                if (savedBounds.width == 0)
                {
                    savedBounds.width = Math.min(defaultFrameSize.width, screenSize.width);
                }
                if (savedBounds.height == 0)
                {
                    savedBounds.height = Math.min(defaultFrameSize.height, screenSize.height);
                }
            }
        }

        if (savedBounds != null)
        {
            setBounds(savedBounds);
        }
    }

    /** Ferme la fenêtre. */
    public void close()
    {
        // Sends WINDOW_CLOSING through the normal event path, so this close is handled the same
        // way as the title-bar button.
        processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }


    protected void closing()
    {
        handler.frameClosing(getKey());
    }


    /** Listener sur les événements fenêtre. */
    private WindowListener windowListener = new WindowAdapter()
    {
        public void windowClosing(WindowEvent e)
        {
            closing();
        }
    };


    /**
     * {@link AbstractC3tAction} pour fermer la fenêtre courante avec le raccourci
     * {@code Ctrl+W}.
     * 
     * @see fr.c3t.swing.frame.DefaultFrame#close close
     */
    private AbstractC3tAction closeAction = new AbstractC3tAction("Fermer")
    {
        {
            putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_W,
                     KeyEvent.CTRL_DOWN_MASK));
        }

        @Override
        protected void doActionPerformed(ActionEvent actionEvent)
        {
            close();
        }
    };


    /**
     * {@link AbstractC3tAction} pour imprimer le contenu de la fenêtre avec le
     * raccourci {@code Ctrl+P}.
     * 
     * @see fr.c3t.swing.frame.DefaultFrame#print print
     */
    private AbstractC3tAction printAction = new AbstractC3tAction("Imprimer...",
                                                                  IconDatabase.PRINT_16)
    {
        {
            putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_P,
                     KeyEvent.CTRL_DOWN_MASK));
        }

        @Override
        protected void doActionPerformed(ActionEvent actionEvent) throws Exception
        {
            print();
        }
    };


    /**
     * {@link AbstractC3tAction} pour passer la fenêtre en mode plein écran
     * avec la touche {@code F11}.
     * 
     * @see fr.c3t.swing.frame.DefaultFrame#fullScreen fullScreen
     */
    private AbstractC3tAction fullScreenAction = new AbstractC3tAction("Mode plein écran",
            new ImageIcon(DefaultFrame.class.getResource("images/16_16/fit_to_size.png")))
    {
        {
            putValue(ACCELERATOR_KEY,KeyStroke.getKeyStroke(KeyEvent.VK_F11,0));
        }

        @Override
        protected void doActionPerformed(ActionEvent actionEvent)
        {
            // The hint is shown before the switch, while the frame is still decorated.
            SwingUtil.showMessageDialog(DefaultFrame.this,
                "Vous pouvez quitter le mode plein écran " +
                "à tout moment en pressant la touche \"ECHAP\".",
                getName(),JOptionPane.INFORMATION_MESSAGE);
            fullScreen();
        }
    };


    /**
     * {@link AbstractC3tAction} pour quitter le mode plein écran avec la touche
     * {@code Echap}.
     * 
     * @see fr.c3t.swing.frame.DefaultFrame#quitFullScreen quitFullScreen
     */
    private AbstractC3tAction quitFullScreenAction = new AbstractC3tAction("Quitter le plein écran")
    {
        @Override
        protected void doActionPerformed(ActionEvent actionEvent)
        {
            quitFullScreen();
        }
    };


    protected void print()
    {
        // Cancelling the dialog prints nothing; print errors are only logged.
        PrinterJob job = PrinterJob.getPrinterJob();
        job.setPrintable(this);
        boolean ok = job.printDialog();
        if (ok)
        {
            try
            {
                job.print();
            }
            catch(PrinterException exception)
            {
                logger.error("cannot print ?!", exception);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
                      throws PrinterException
    {
        // The whole frame is printed on one page; every later index ends the job.
        if (pageIndex > 0)
        {
            return NO_SUCH_PAGE;
        }
        Graphics2D g2d = (Graphics2D) graphics;
        // Moves the origin into the printable area. The content is drawn at screen scale with no
        // fitting to the page.
        g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());
        // graphics and g2d are the same object, so the translation applies to printAll.
        printAll(graphics);
        return PAGE_EXISTS;
    }
}
