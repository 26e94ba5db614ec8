package fr.c3t.swing;

import fr.c3t.swingx.SwingXUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Deque;
import java.util.LinkedList;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXHeader;

/**
 * Cette classe implémente un dialogue qui présente un assistant sous la forme d'une
 * suite de PropertySheet.<br>
 * <br>
 * Les étapes sont numérotées, et la boîte du dialogue affiche la propertysheet
 * correspondant à l'étape courante.<br>
 * <br>
 * <b>Usage</b> :
 * <ol>
 * <li>Implémenter une sous-classe où l'on spécifie les étapes</li>
 * <li>Ajouter les différents composants de l'wizard, sous formes de propertyshee,
 * avec la méthode <code>addComponent()</code></li>
 * <li>Éventuellement, spécifier le comportement global en remplaçant les autres
 * méthodes</li>
 * </ol>
 * <p>
 * Les méthodes utiles sont surtout:
 * <ul>
 * <li><code>getComponentAtStep(int step)</code> pour accéder à un composant donné par
 * son numéro</li>
 * <li><code>doNext(int step)</code> reconfigure l'assistant pour sélectionner l'étape
 * <code>step</code></li>
 * </ul>
 * </p>
 *
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractWizardDialog extends DefaultDialog
{
    private static Logger logger = Logger.getLogger(AbstractWizardDialog.class);

    private JPanel mainPanel = new JPanel();
    private CardLayout cardLayout = new CardLayout();
    private JXHeader header = new JXHeader();
    private boolean packWindow = true;
    /**
     * stepChangedForward fires only when the current step is higher than this. Starting at -1
     * makes the first display of step 0 count as forward.
     */
    private int previousStep = -1;
    /**
     * A stack of visited steps whose top is the current step. It always holds at least one entry:
     * the constructor and clearStepHistory push 0, and previous never pops the last one.
     */
    private Deque<Integer> stepHistory = new LinkedList<>();

    private ComponentListener componentListener = new ComponentAdapter()
    {
        @Override
        public void componentShown(ComponentEvent e)
        {
            stepChanged();
        }
    };

    public AbstractWizardDialog(final Frame frame, String title, boolean modal)
    {
        super(frame, title, modal, ButtonConstants.FINISH_BUTTON | ButtonConstants.NEXT_BUTTON | ButtonConstants.PREVIOUS_BUTTON | ButtonConstants.CANCEL_BUTTON);
        this.stepHistory.push(0);

        getNextButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                next();
            }
        });
        getPreviousButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                previous();
            }
        });
        SwingXUtil.setHeaderFonts(header, getFont());
        mainPanel.setLayout(cardLayout);
        // Also refreshes the buttons and header when the panel or an ancestor becomes shown, which
        // covers the dialog's first opening.
        mainPanel.addAncestorListener(new AncestorListener()
        {
            @Override
            public void ancestorRemoved(AncestorEvent event)
            {
                // nothing
            }

            @Override
            public void ancestorMoved(AncestorEvent event)
            {
                // nothing
            }

            @Override
            public void ancestorAdded(AncestorEvent event)
            {
                stepChanged();
            }
        });

        getContentPane().add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(header, BorderLayout.NORTH);
        pack();
    }

    /**
     * Only the current step is checked. Then every property-sheet step is applied in order,
     * stopping at the first refusal; earlier ones stay applied.
     */
    @Override
    public boolean ok()
    {
        try
        {
            checkCurrentComponent();
        } catch (PropertySheetException e)
        {
            SwingUtil.showErrorDialog(this, e.getMessage());
            SwingUtil.highlightComponent(e.getComponent());
            return false;
        }

        // apply every component
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            Component component = mainPanel.getComponent(i);
            if (component instanceof StandardPropertySheet)
            {
                if (!((StandardPropertySheet) component).apply())
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Ajoute un composant au centre du dialogue.<br>
     * <br>
     * L'ordre d'empilement donne donc la séquence des étapes, dans le sens où la
     * première pstep ajoutée sera la première par défaut selon la sequence par défaut
     * (par défaut, les steps sont dans l'ordre dans lequel elles sont ajoutées) .....
     */
    protected void addComponent(JComponent component)
    {
        // The card name is the position at insertion, so step numbers follow the adding order;
        // clearComponents restarts them at 0.
        mainPanel.add(component, String.valueOf(mainPanel.getComponentCount()));
        component.addComponentListener(componentListener);
    }

    /**
     * The step history is not reset; call clearStepHistory as well.
     */
    protected void clearComponents()
    {
        for (int i = 0; i < mainPanel.getComponentCount(); i++)
        {
            mainPanel.getComponent(i).removeComponentListener(componentListener);
        }
        mainPanel.removeAll();
    }

    /**
     * Does nothing on the last card. Both buttons are disabled while the worker runs, so clicks
     * cannot start a second move. The check, prepareNextComponent and getNextStep overrides run
     * off the event thread; done() runs on it.
     */
    private void next()
    {
        if (getCurrentStep() < mainPanel.getComponentCount() - 1)
        {
            getNextButton().setEnabled(false);
            getPreviousButton().setEnabled(false);
            new SwingWorker<Integer, Void>()
            {
                @Override
                protected Integer doInBackground() throws Exception
                {
                    // lancer les checkers
                    checkCurrentComponent();
                    prepareNextComponent();
                    return getNextStep();
                }

                @Override
                protected void done()
                {
                    getNextButton().setEnabled(true);
                    getPreviousButton().setEnabled(stepHistory.size() > 1);
                    try
                    {
                        doNext(get());
                    } catch (InterruptedException e)
                    {
                        // nothing
                    } catch (ExecutionException e)
                    {
                        Throwable cause = e.getCause();
                        // On a validation failure the message is shown, the offending field is
                        // highlighted, and the wizard stays on the current step.
                        if (cause instanceof PropertySheetException)
                        {
                            PropertySheetException pse = (PropertySheetException) cause;
                            SwingUtil.showErrorDialog(AbstractWizardDialog.this, pse.getMessage());
                            SwingUtil.highlightComponent(pse.getComponent());
                        } else
                        {
                            logger.error("cannot check component ?!", cause); //$NON-NLS-1$
                            SwingUtil.showErrorDialog(AbstractWizardDialog.this,
                                "Une erreur interne empêche l'exécution de la tâche.", cause); //$NON-NLS-1$
                        }
                    }
                }
            }.execute();
        }
    }

    private void previous()
    {
        if (this.stepHistory.size() > 1)
        {
            // Pops the current step and records it as previous. It is higher than the revealed
            // step in a sequential history, so stepChangedForward is not fired.
            this.previousStep = this.stepHistory.poll();
            showComponent(this.stepHistory.peek());
        }
    }

    /**
     * Out-of-range steps are ignored. For example, jumping from step 1 to 3 leaves history [3, 1,
     * 0], so Previous returns to 1.
     */
    protected void doNext(int step)
    {
        if (step >= 0 && step < mainPanel.getComponentCount())
        {
            this.previousStep = getCurrentStep();
            this.stepHistory.push(step);
            showComponent(step);
        }
    }

    private void showComponent(int step)
    {
        cardLayout.show(mainPanel, String.valueOf(step));
        if (packWindow)
        {
            SwingUtil.packWindow(this);
        }
    }

    protected int getCurrentStep()
    {
        return stepHistory.peek();
    }

    /**
     * Only resets the history to step 0; the shown card is not changed.
     */
    protected void clearStepHistory()
    {
        stepHistory.clear();
        stepHistory.push(0);
    }

    public void setPackWindow(boolean packWindow)
    {
        this.packWindow = packWindow;
    }

    public boolean getPackWindow()
    {
        return packWindow;
    }

    private void stepChanged()
    {
        // update button states
        getPreviousButton().setEnabled(this.stepHistory.size() > 1);
        JComponent nextComponent = getNextComponent();
        getNextButton().setEnabled(nextComponent != null);
        getFinishButton().setEnabled(nextComponent == null && getFinishButton().isVisible());
        if (getFinishButton().isEnabled())
        {
            getFinishButton().requestFocusInWindow();
        }
        getRootPane().setDefaultButton(
            getNextButton().isEnabled() || !getFinishButton().isVisible() ? getNextButton() : getFinishButton());

        // update header
        updateHeader();
        if (getCurrentStep() > previousStep)
        {
            stepChangedForward(getCurrentStep());
        }
    }

    /**
     * The specified step has been redisplayed (because the wizard moved from one step
     * to the next one).
     * 
     * @param step
     *            the index of the step that is reached
     */
    protected void stepChangedForward(int step)
    {
        // nothing
    }

    protected void checkCurrentComponent() throws PropertySheetException
    {
        Component component = getCurrentComponent();
        if (component instanceof StandardPropertySheet)
        {
            ((StandardPropertySheet) component).check();
        }
    }

    /**
     * Defaults to sequential; overrides may branch, and doNext discards out-of-range results.
     */
    protected int getNextStep()
    {
        int currentStep = getCurrentStep();
        return currentStep + 1;
    }

    /**
     * cette méthode doit faire les traitements nécessaires à l'affichage du prochain
     * component (par exemple, demander au composant de se préparer avec
     * "setEditedObject()")
     * 
     * @throws Exception
     */
    protected void prepareNextComponent() throws Exception
    {
        // nothing
    }

    protected JComponent getCurrentComponent()
    {
        return getComponentAtStep(getCurrentStep());
    }

    protected JComponent getNextComponent()
    {
        return getComponentAtStep(getCurrentStep() + 1);
    }

    protected JComponent getComponentAtStep(int step)
    {
        return (step >= 0 && step < mainPanel.getComponentCount()) ? (JComponent) mainPanel.getComponent(step) : null;
    }

    protected JButton getNextButton()
    {
        return getButtonPanel().getButton(ButtonConstants.NEXT_BUTTON);
    }

    protected JButton getPreviousButton()
    {
        return getButtonPanel().getButton(ButtonConstants.PREVIOUS_BUTTON);
    }

    protected JButton getFinishButton()
    {
        return getButtonPanel().getButton(ButtonConstants.FINISH_BUTTON);
    }

    protected void updateHeader()
    {
        SwingXUtil.setHeaderProperties(header, getCurrentComponent());
    }

    protected void setButtonsEnable(boolean enable, int... buttons)
    {
        for (int button : buttons)
        {
            JButton jButton = getButtonPanel().getButton(button);
            if (jButton != null)
            {
                jButton.setEnabled(enable);
            }
        }
    }

    public JXHeader getHeader()
    {
        return header;
    }
}
