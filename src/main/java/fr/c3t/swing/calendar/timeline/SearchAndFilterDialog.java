/*
 * Modeless OK/Cancel dialog that filters a TimeLinePanel's events by text. At construction it
 * keeps the collection the panel returns from getEvents. OK replaces the panel's events with those
 * whose text matches the search, or does not match it when the inverted option is ticked. Cancel
 * puts the kept collection back and repaints. Each OK works from the panel's current events or its
 * visible events, not from the kept collection.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.swing.ButtonConstants;
import fr.c3t.swing.DefaultDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
  * Fenêtre permettant de filtrer les événements affichés selon un texte recherché
  */
class SearchAndFilterDialog extends DefaultDialog
{
  private static Logger logger = Logger.getLogger(SearchAndFilterDialog.class);

  private TimeLinePanel timeLinePanel;

  /**
   * Event collection the panel returned when the dialog was built. Cancel restores it.
   */
  private Collection previousEvents;

  JPanel mainPanel = new JPanel();
  JTextField searchTextField = new JTextField();
  JPanel optionPanel = new JPanel();
  JCheckBox allEventsCheckBox = new JCheckBox();
  JCheckBox notContainCheckBox = new JCheckBox();
  BorderLayout borderLayout1 = new BorderLayout();
  JLabel searchLabel = new JLabel();
  JPanel searchPanel = new JPanel();

  public SearchAndFilterDialog(TimeLinePanel timeLinePanel)
  {
    super(SwingUtilities.getWindowAncestor(timeLinePanel), "Filtrer...",
          Dialog.ModalityType.MODELESS, ButtonConstants.OK_BUTTON | ButtonConstants.CANCEL_BUTTON);

    this.timeLinePanel = timeLinePanel;
    try
    {
      jbInit();
      pack();
    }
    catch(Exception e)
    {
      logger.error("cannot initialize gui components ?!", e);
    }
    // previousEvents is still unset at this point, so this always captures the events that were
    // shown before any filtering.
    if (previousEvents == null)
    {
      previousEvents = this.timeLinePanel.getEvents();
    }
  }

  /**
   * Puts the captured collection back and repaints before the base class handles the cancellation.
   */
  public boolean cancel()
  {
    if (previousEvents != null)
    {
      timeLinePanel.setEvents(previousEvents);
      timeLinePanel.repaint();
    }
    return super.cancel();
  }

  /**
    * Applique le filtre de recherche aux événements
    */
  public boolean ok()
  {
    // The search ignores case, because both the query and each event's text are lowercased.
    String textToSearch = searchTextField.getText().toLowerCase();
    boolean notContains = notContainCheckBox.isSelected();

    // An empty query applies no filter and leaves the panel's events as they are.
    if ( (textToSearch != null) && (textToSearch.length() > 0))
    {
      List<Event> result = new LinkedList<Event>();
      // Search scope: every event of the panel when the box is ticked, otherwise only the events
      // currently visible.
      Collection events = allEventsCheckBox.isSelected()?timeLinePanel.getEvents():timeLinePanel.getVisibleEvents();

      if (logger.isDebugEnabled())
        logger.debug("Searching in " + events.size() + " events");
      for (Iterator it = events.iterator(); it.hasNext();)
      {
        Event event = (Event) it.next();
        String text = null;

        // Description and summary are joined with no separator, so "Meeting" and "Room 4" give
        // "meetingroom 4" after lowercasing. An event with neither is left out in both modes.
        if (event.description != null)
          text = event.description;
        if (event.summary != null)
          text = (text == null) ? event.summary : text + event.summary;
        if (text != null)
        {
          text = text.toLowerCase();

          boolean found = text.indexOf(textToSearch) != -1;

          // Keeps matches normally, and keeps non-matches when the inverted option is ticked.
          if (notContains != found)
            result.add(event);
        }
      }
      if (logger.isDebugEnabled())
        logger.debug(result.size() + " events found");
      // The panel now holds only the result until cancel restores the captured collection.
      timeLinePanel.setEvents(result);
      timeLinePanel.repaint();
    }
    // Returns false whether or not a filter was applied.
    return false;
  }

  /**
   * Gives the search field as the component that should receive focus first.
   */
  Component getInitialFocusComponent()
  {
    return searchTextField;
  }

  /**
   * The search label and field share row 0. The options box spans both columns in row 1 and takes
   * the spare space.
   */
  private void jbInit() throws Exception
  {
    mainPanel.setLayout(borderLayout1);
    searchLabel.setText("Rechercher :");
    optionPanel.setLayout(new GridBagLayout());
    allEventsCheckBox.setText("Tous les \u00e9l\u00e9ments (m\u00eame ceux non visibles)");
    notContainCheckBox.setVerifyInputWhenFocusTarget(true);
    notContainCheckBox.setText("Ne contenant pas le texte");
    mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
    this.getContentPane().add(mainPanel);
    optionPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder("Options")
    , BorderFactory.createEmptyBorder(1, 12, 11, 11)));
    optionPanel.add(notContainCheckBox, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    optionPanel.add(allEventsCheckBox, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    searchPanel.setLayout(new GridBagLayout());
    searchPanel.add(searchLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
    searchPanel.add(searchTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0
            ,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
    searchPanel.add(optionPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0
            ,GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(searchPanel, BorderLayout.CENTER);
  }
}
