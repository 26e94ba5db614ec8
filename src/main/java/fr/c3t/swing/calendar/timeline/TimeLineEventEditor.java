/*
 * Listener that answers timeline events with dialogs. A new event is only shown in a message box.
 * An edited event is opened in a property-sheet dialog, and the button the user clicks becomes the
 * returned action code.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.PropertySheet;

import javax.swing.JOptionPane;

public class TimeLineEventEditor implements TimeLinePanelListener
{
  public TimeLineEventEditor()
  {
  }

  public int eventCreated(Event newEvent)
  {
    JOptionPane.showMessageDialog(null, newEvent);
    // 0 matches none of the action constants.
    return 0;
  }

  public int eventModified(Event event)
  {
    PropertySheet propertySheet = new DefaultEventEditorPanel();

    propertySheet.setEditedObject(event);

    DefaultPropertySheetEditorDialog dialog = DefaultPropertySheetEditorDialog.createDialog(null, "Edition \u00e9v\u00e8nement", true
            , propertySheet, ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON | ButtonConstants.DELETE_BUTTON);

    dialog.setVisible(true);

    // The button is read right after setVisible returns, so this relies on the dialog being modal.
    String command = dialog.getPropertySheetEditor().getClickedButton();

    // Maps the clicked button to the listener constants; any other command gives 0.
    return command.equals(ButtonConstants.CANCEL_ACTION_COMMAND)?CANCEL_ACTION_COMMAND
           :command.equals(ButtonConstants.OK_ACTION_COMMAND)?OK_ACTION_COMMAND
           :command.equals(ButtonConstants.DELETE_ACTION_COMMAND)?DELETE_ACTION_COMMAND:0;
  }
}
