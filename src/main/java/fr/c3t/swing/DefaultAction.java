package fr.c3t.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * AbstractAction whose behaviour comes only from the listener given at construction; the field is
 * private and set only in the constructors, so it stays fixed for each instance.
 */
public class DefaultAction extends AbstractAction
{
  private ActionListener listener;

  /**
   * Parfois, je n'ai pas envie de définir un nom ou une icone pour mon
   * action. Celle-ci sera placée dans une barre d'outils par exemple.
   * @param listener le listener qui sera exécuté par l'action
   */
  public DefaultAction(ActionListener listener)
    {
      // No NAME is set, so a button or menu item built from this action shows no text unless one
      // is added with putValue.
      super();
      this.listener = listener;
    }

  /**
   * Ici je passe un nom que je peux poser sur un menu item
   * ou un bouton.
   * @param name le nom de l'action
   * @param listener le listener qui sera exécuté par l'action
   */
  public DefaultAction(String name, ActionListener listener)
    {
      super(name);
      this.listener = listener;
    }

  /**
   * Ici je passe un nom et une icone que je peux poser sur un menu item
   * ou un bouton.
   * @param name le nom de l'action
   * @param icon l'icône de l'action
   * @param listener le listener qui sera exécuté par l'action
   */
  public DefaultAction(String name, Icon icon, ActionListener listener)
    {
      // Sets both NAME and SMALL_ICON.
      super(name, icon);
      this.listener = listener;
    }

    /**
     * Traite l'appel par délégation au listener passé à l'instanciation
     * de l'action.
     * @param e l'évènement d'action.
     */
  public void actionPerformed(ActionEvent e)
    {
      // A null listener is accepted, and the action then does nothing when triggered.
      if (listener != null)
      listener.actionPerformed(e);
    }

    /**
     * Modifie la courte description textuelle.
     * @param description la nouvelle description
     */
    public void setDescription(String description)
    {
      // putValue fires a property change, so bound buttons update their tooltip at once.
      putValue(Action.SHORT_DESCRIPTION, description);
    }

    /**
     * Modifie le mnémonique (à afficher entre parenthèses). Il devrait
     * être préférable d'utiliser le <code>KeyEvent.VK_*</code>.
     * @param mnemonic le mnémonique associé à l'action.
     */
    public void setMnemonic(int mnemonic)
    {
      // Stored as a boxed Integer, because getMnemonic casts the value back to Integer; any other
      // type stored under this key makes it throw ClassCastException.
      putValue(Action.MNEMONIC_KEY, new Integer(mnemonic));
    }

  public void setAccelerator (KeyStroke keyStroke)
    {
	// Menu items show and use this key; plain buttons ignore it.
	putValue(Action.ACCELERATOR_KEY, keyStroke);
    }
    /**
     * Retourne la courte description.
     * @return la courte description.
     */
    public String getDescription()
    {
      // null when no description has been set.
      return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    /**
     * Retourne le mnémonique associé à l'action. Celui-ci peut être
     * directement comparé avec l'un des <code>KeyEvent.VK_*</code>.
     * @return le code du mnémonique associé à l'action.
     */
    public int getMnemonic()
    {
      Integer mnemonic = (Integer) getValue(Action.MNEMONIC_KEY);
      // 0 is KeyEvent.VK_UNDEFINED, returned when no mnemonic was ever set.
      return (mnemonic != null) ? mnemonic.intValue() : 0;
    }

  public KeyStroke getAccelerator ()
    {
      // null when no accelerator has been set.
      return (KeyStroke) getValue(Action.ACCELERATOR_KEY);
    }
}
