package fr.c3t.swing.calendar;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import com.toedter.calendar.IDateEvaluator;

/**
 * jcalendar day chooser that can gray out the weekend days and a set of dates.<br>
 * Fires the "dayset" property change when the user clicks a day.
 */
public class JDayChooser extends com.toedter.calendar.JDayChooser {

    private boolean weekendDaysEnabled = true;
    private Set<Date> disabledDates;

    /**
     * Creates a day chooser.
     * 
     * @param weekOfYearVisible
     *            true if the week of year numbers are shown
     */
    public JDayChooser(boolean weekOfYearVisible) {
        super(weekOfYearVisible);
        // The evaluator is added before drawDays, so the first drawing already grays out the
        // disabled days.
        addDateEvaluator(new DisabledDaysEvaluator());
        drawDays();
    }

    /**
     * Setting <code>false</code> will gray out the weekend days.<br>
     * Default:true
     * 
     * @param weekendDaysEnabled
     */
    public void setWeekendDaysEnabled(boolean weekendDaysEnabled) {
        this.weekendDaysEnabled = weekendDaysEnabled;
        // Redrawn at once so the change shows without waiting for a month change.
        drawDays();
    }

    /**
     * Sets the disabled dates (at 00:00:00.000).<br>
     * If <code>null</code> no date will be disabled.
     * 
     * @param disabledDates
     */
    public void setDisabledDates(Set<Date> disabledDates) {
        // The set is kept as given, not copied. Changes made to it later show only at the next
        // redraw.
        this.disabledDates = disabledDates;
        drawDays();
    }

    /**
     * @return the disabled dates.
     */
    public Set<Date> getDisabledDates() {
        return disabledDates;
    }

    /** Fires "dayset" after the day of the clicked button is set. */
    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // The old value is fixed at 0, so clicking the same day again still fires, as long as
        // getDay is not 0.
        firePropertyChange("dayset", 0, getDay()); //$NON-NLS-1$
    }

    /**
     * Tells invalid the weekend days when they are disabled and the disabled dates.
     */
    private class DisabledDaysEvaluator implements IDateEvaluator {

        public boolean isInvalid(Date date) {
            if (!weekendDaysEnabled) {
                // Weekend days are found with the default time zone and locale.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                if ((dayOfWeek == Calendar.SATURDAY) || (dayOfWeek == Calendar.SUNDAY)) {
                    return true;
                }
            }
            // contains relies on Date.equals, which compares exact milliseconds. A stored date
            // that is not at 00:00:00.000 never matches a drawn day.
            return (disabledDates != null) && disabledDates.contains(date);
        }

        public Color getInvalidForegroundColor() {
            return Color.GRAY;
        }

        public Color getInvalidBackroundColor() {
            // A null background keeps the default day background.
            return null;
        }

        public String getInvalidTooltip() {
            return null;
        }

        public boolean isSpecial(Date date) {
            return false;
        }

        public Color getSpecialForegroundColor() {
            return null;
        }

        public Color getSpecialBackroundColor() {
            return null;
        }

        public String getSpecialTooltip() {
            return null;
        }
    }
}
