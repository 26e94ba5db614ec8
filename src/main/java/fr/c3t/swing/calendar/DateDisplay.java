package fr.c3t.swing.calendar;

import com.toedter.calendar.JDateChooser;

import fr.c3t.util.DateUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import org.apache.log4j.Logger;

/**
 * Date chooser with French default configuration parameters.
 */
public class DateDisplay extends JPanel {

	private static Logger logger = Logger.getLogger(DateDisplay.class);

	/**
	 * Boolean.getBoolean is true only when this system property is set to "true", ignoring case.
	 */
	private static final String DISABLE_NON_WORKING_DAYS_PROPERTY = "fr.c3t.swing.display.DateDisplay.disableNonWorkingDays"; //$NON-NLS-1$
	/**
	 * When this system property is true, weekend days are disabled.
	 */
	private static final String DISABLE_WEEK_END_DAYS_PROPERTY = "fr.c3t.swing.display.DateDisplay.maskWeekendDays"; //$NON-NLS-1$

	private JCalendar jcalendar = new JCalendar();
	/**
	 * jcalendar must be declared before this field so it is already initialized when passed to the
	 * factory.
	 */
	private JDateChooser dateChooser = newDateChooser(jcalendar);

	/**
	 * Creates a new instance of DateDisplay
	 */
	public DateDisplay() {
		super();
		jbInit();
	}

	private void jbInit() {
		setLayout(new GridBagLayout());

		// When the displayed year changes and the holidays of the previous year are disabled, disable the holidays of
		// the new year instead
		jcalendar.addPropertyChangeListener("calendar", new PropertyChangeListener() { //$NON-NLS-1$

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Replaces the holiday set only when the disabled dates are exactly the old year's
				// holidays. A set supplied by the caller is left as it is.
				int oldYear = ((Calendar) event.getOldValue()).get(Calendar.YEAR);
				int newYear = ((Calendar) event.getNewValue()).get(Calendar.YEAR);

				if ((newYear != oldYear) && Boolean.getBoolean(DISABLE_NON_WORKING_DAYS_PROPERTY)
						&& DateUtil.getLegalHolidayFrenchDays(oldYear).equals(getDisabledDates())) {
					jcalendar.setDisabledDates(DateUtil.getLegalHolidayFrenchDays(newYear));
				}
			}

		});

		// Shows dates in the FULL style of the default locale. The pattern is applied only when
		// the format exposes one.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
		if (dateFormat instanceof SimpleDateFormat) {
			dateChooser.setDateFormatString(((SimpleDateFormat) dateFormat).toPattern());
		}

		dateChooser.addPropertyChangeListener("date", new PropertyChangeListener() { //$NON-NLS-1$

			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// Re-emits the chooser's date change as this panel's "date" property.
				// fireDateEvent drops it when the date did not change.
				fireDateEvent((Date) event.getOldValue());
			}

		});

		setWeekendDaysEnabled(!Boolean.getBoolean(DISABLE_WEEK_END_DAYS_PROPERTY));

		if (Boolean.getBoolean(DISABLE_NON_WORKING_DAYS_PROPERTY)) {
			// Only the current year's holidays are disabled here. The "calendar" listener above
			// follows later year changes.
			setDisabledDates(DateUtil.getLegalHolidayFrenchDays(dateChooser.getCalendar().get(Calendar.YEAR)));
		}

		Dimension dimension = dateChooser.getPreferredSize();
		if (logger.isTraceEnabled()) {
			logger.trace("dateChooser preferred size = " + dimension); //$NON-NLS-1$
		}

		// Widen the date chooser by half of its preferred width.
		dimension.setSize(dimension.getWidth() * 1.5d, dimension.getHeight());
		dateChooser.setPreferredSize(dimension);

		add(dateChooser, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	// // Overriding methods

	/** @see JPanel#setEnabled(boolean) */
	@Override
	public void setEnabled(boolean enabled) {
		dateChooser.setEnabled(enabled);
		super.setEnabled(enabled);
	}

	// // Direct property access

	/**
	 * @return the currently selected date, as a <code>Date</code> instance.
	 */
	public Date getDate() {
		return dateChooser.getDate();
	}

	/**
	 * Sets the calendar's current date.
	 * 
	 * @param date
	 *            long value.
	 */
	public void setDate(long date) {
		// The value is milliseconds since the epoch.
		setDate(new Date(date));
	}

	/**
	 * Sets the current date, as a <code>Date</code> instance.
	 * 
	 * @param date
	 *            a date.
	 */
	public void setDate(Date date) {
		// date must not be null, because Calendar.setTime reads it.
		Date oldDate = dateChooser.getDate();

		Calendar newCalendar = Calendar.getInstance();
		newCalendar.setTime(date);

		dateChooser.setCalendar(newCalendar);

		fireDateEvent(oldDate);
	}

	/**
	 * The pattern is used to generate the date string.
	 * 
	 * @param pattern
	 */
	public void setDateFormatString(String pattern) {
		dateChooser.setDateFormatString(pattern);
	}

	/**
	 * Setting <code>false</code> will gray out the weekend days.<br>
	 * Default:true
	 * 
	 * @param weekendDaysEnabled
	 */
	public void setWeekendDaysEnabled(boolean weekendDaysEnabled) {
		jcalendar.setWeekendDaysEnabled(weekendDaysEnabled);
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
		jcalendar.setDisabledDates(disabledDates);
	}

	/**
	 * @return the disabled dates.
	 */
	public Set<Date> getDisabledDates() {
		return jcalendar.getDisabledDates();
	}

	/**
	 * Sets the upper limit date for selectable dates.<br>
	 * If upper limit date is <code>null</code> only lower limit date will be checked.
	 * 
	 * @param upperLimitDate
	 *            the upper limit date for selectable dates.
	 */
	public void setUpperLimitDate(Date upperLimitDate) {
		jcalendar.setMaxSelectableDate(upperLimitDate);
	}

	/**
	 * @return the upper limit date for selectable dates.
	 */
	public Date getUpperLimitDate() {
		return jcalendar.getMaxSelectableDate();
	}

	/**
	 * Sets the lower limit date for selectable dates.<br>
	 * If lower limit date is <code>null</code> only upper limit date will be checked.
	 * 
	 * @param lowerLimitDate
	 *            the lower limit date for selectable dates.
	 */
	public void setLowerLimitDate(Date lowerLimitDate) {
		jcalendar.setMinSelectableDate(lowerLimitDate);
	}

	/**
	 * @return the lower limit date for selectable dates.
	 */
	public Date getLowerLimitDate() {
		return jcalendar.getMinSelectableDate();
	}

	// // Protected methods

	protected void set(int field, int value) {
		// Writes one field, then hands the calendar back to the chooser so the change is applied
		// to it.
		Calendar calendar = dateChooser.getCalendar();
		calendar.set(field, value);
		dateChooser.setCalendar(calendar);
	}

	protected int get(int field) {
		return dateChooser.getCalendar().get(field);
	}

	protected void fireDateEvent(Date oldDate) {
		Date newDate = dateChooser.getDate();
		// Null-safe comparison, so an event fires only when the date really changed, including to
		// or from null.
		if (oldDate == null ? newDate != null : !oldDate.equals(newDate)) {
			firePropertyChange("date", oldDate, newDate); //$NON-NLS-1$
		}
	}

	// // Static methods

	/**
	 * Factory method that creates a configured date chooser.
	 * 
	 * @param calendar
	 *            the calendar to use
	 * @return a configured new instance of JDateChooser
	 */
	public static JDateChooser newDateChooser(JCalendar calendar) {

		// The chooser starts on the current date and uses the editor that parses on focus loss or
		// Enter.
		return new JDateChooser(calendar, new Date(), null, new LazyDateEditor()) {

			{// initializer block
				addAncestorListener(new AncestorListener() {

					@Override
					public void ancestorAdded(AncestorEvent event) {}

					@Override
					public void ancestorMoved(AncestorEvent event) {}

					@Override
					public void ancestorRemoved(AncestorEvent event) {
						// Releases the chooser's resources when it is removed from its ancestor
						// hierarchy.
						cleanup();
					}

				});
				// The chooser listens to "dayset" instead of "day", so only those day events
				// update it.
				jcalendar.getDayChooser().removePropertyChangeListener("day", this); //$NON-NLS-1$
				jcalendar.getDayChooser().addPropertyChangeListener("dayset", this); //$NON-NLS-1$
			}

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Relabels "dayset" as "day" so the inherited handling of day selection applies.
				if (evt.getPropertyName().equals("dayset")) { //$NON-NLS-1$
					super.propertyChange(new PropertyChangeEvent(evt.getSource(), "day", evt.getOldValue(), evt //$NON-NLS-1$
							.getNewValue()));
				}
				else {
					super.propertyChange(evt);
				}
			}

		};
	}

}
