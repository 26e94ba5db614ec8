/*
 * TimeLinePanel variant in which the mouse wheel scrolls through time or zooms, registering itself
 * as its own wheel listener.
 */
package fr.c3t.swing.calendar.timeline;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.Calendar;

public class TimeLinePanelMouseWheelSupport extends TimeLinePanel implements MouseWheelListener
{
  public TimeLinePanelMouseWheelSupport(Component parent)
  {
    super(parent);

    addMouseWheelListener(this);
  }

  public void mouseWheelMoved(MouseWheelEvent e)
  {
    // Wheel input is ignored while a zoom or shift pointer is shown or while an event is being
    // dragged.
    if ( (!zoomPointer.isVisible()) && (!shiftPointer.isVisible()) && (draggingEvent == null))
    {
      Calendar gc = Converter.getCalendar(firstRenderedDate);

      // sans Maj : défilement dans le temps ; avec Maj : zoom
      if ( (e.getModifiers() & MouseEvent.SHIFT_MASK) == 0)
      {
        // The step in hours grows with the visible span and is at least 1. With 250 rendered
        // hours, one notch gives 250 / 25 = 10 hours, and 3650 hours over the first line.
        int delta = Math.max((int) (Math.abs(e.getWheelRotation()) * numberOfRenderedHours / 25L), 1);
        int y = e.getY();

        // la première ligne défile par années, la deuxième par mois
        if (y < lineHeight)
          delta *= 365;
        else if (y < 2 * lineHeight)
          delta *= 30;

        if (e.getWheelRotation() < 0)
          delta = -delta;
        gc.add(Calendar.HOUR_OF_DAY, delta);
        setFirstRenderedDate(gc.getTime().getTime());
      }
      else
      {
        int factor = 50;
        int y = e.getY();

        if (y < lineHeight)
          factor = 10;
        else if (y < 2 * lineHeight)
          factor = 20;
        // Each notch changes the hour count by count / factor. With 250 hours, rotation +1 and
        // factor 50, the count becomes 255. The steps are coarser on the top two lines.
        setNumberOfRenderedHours((int) (getNumberOfRenderedHours() + getNumberOfRenderedHours() / factor * e.getWheelRotation()));
      }
      // Clears the hovered event, since the display has moved under the cursor.
      mouseOverRendererEvent = null;
      repaint();
    }
  }
}
