/*
 * Callbacks for created and modified events. Each returns an int code, such as the action
 * constants declared here.
 */
package fr.c3t.swing.calendar.timeline;

import java.util.EventListener;

public interface TimeLinePanelListener extends EventListener
{
  public static final int OK_ACTION_COMMAND = 1;
  public static final int CANCEL_ACTION_COMMAND = 2;
  public static final int DELETE_ACTION_COMMAND = 3;

  public int eventCreated(Event newEvent);

  public int eventModified(Event modifiedEvent);

}
