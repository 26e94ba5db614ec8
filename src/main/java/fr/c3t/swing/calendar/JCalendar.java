package fr.c3t.swing.calendar;

import java.awt.BorderLayout;
import java.util.Date;
import java.util.Set;

/**
 * jcalendar component with custom day chooser allowing to disable specific dates.
 */
public class JCalendar extends com.toedter.calendar.JCalendar {

    /**
     * Creates a default instance.
     */
    public JCalendar() {
        super();

        // Swaps the inherited day chooser for one that can disable dates. The old listener is
        // detached and the month and year choosers are repointed, so only the new chooser drives
        // and reports days.
        remove(dayChooser);
        dayChooser.removePropertyChangeListener(this);
        dayChooser = new JDayChooser(true);
        dayChooser.addPropertyChangeListener(this);
        monthChooser.setDayChooser(dayChooser);
        yearChooser.setDayChooser(dayChooser);

        add(dayChooser, BorderLayout.CENTER);
    }

    // // Direct property access methods

    /**
     * Setting <code>false</code> will gray out the weekend days.<br>
     * Default:true
     * 
     * @param weekendDaysEnabled
     */
    public void setWeekendDaysEnabled(boolean weekendDaysEnabled) {
        if (dayChooser instanceof JDayChooser) {
            ((JDayChooser) dayChooser).setWeekendDaysEnabled(weekendDaysEnabled);
        }
    }

    /**
     * Sets the disabled dates.<br>
     * If <code>null</code> no date will be disabled.<br>
     * Care about time information inside the <code>java.util.Date</code> objects.<br>
     * Default:null
     * 
     * @param disabledDates
     */
    public void setDisabledDates(Set<Date> disabledDates) {
        if (dayChooser instanceof JDayChooser) {
            ((JDayChooser) dayChooser).setDisabledDates(disabledDates);
        }
    }

    public Set<Date> getDisabledDates() {
        // Returns null when the day chooser is not the custom one.
        return (dayChooser instanceof JDayChooser) ? ((JDayChooser) dayChooser).getDisabledDates() : null;
    }

}
