package fr.c3t.swing.calendar;

import com.toedter.calendar.DateUtil;
import com.toedter.calendar.IDateEditor;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Text field date editor that parses the typed date when the field loses the focus or is validated, keeping the time
 * of the date that was set.
 */
public class LazyDateEditor extends JTextField implements IDateEditor {

	private static Logger logger = Logger.getLogger(LazyDateEditor.class);

	private static final Color DARK_GREEN = new Color(0, 150, 0);

	/**
	 * Date that was set through setDate and that we need to keep in order to keep the hour of this date before it is
	 * changed too.
	 */
	private Date originalDate;

	/**
	 * This is the date that is displayed in the text field and that can be manually edited.
	 */
	private Date editedDate;
	private DateUtil dateUtil;
	private SimpleDateFormat dateFormatter;

	public LazyDateEditor() {
		super();
		dateUtil = new DateUtil();
		dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);

		dateFormatter.setLenient(false);

		addCaretListener(new CaretListener() {

			@Override
			public void caretUpdate(CaretEvent e) {
				// Colours the text while typing without committing it: black when empty, green
				// when it parses and is within the selectable range, red otherwise.
				String text = StringUtils.trim(getText());

				if (StringUtils.isEmpty(text)) {
					setForeground(Color.BLACK);
				} else {
					Date parsedDate = fr.c3t.util.DateUtil.parseDate(text);
					if ((parsedDate != null) && dateUtil.checkDate(parsedDate)) {
						setForeground(DARK_GREEN);
					} else {
						setForeground(Color.RED);
					}
				}
			}
		});

		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				checkText();
			}
		});

		addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				checkText();
			}
		});
	}

	// // Implementation of IDateEditor

	/**
	 * 
	 * @return the currently selected date as a java.util.Date instance.
	 */
	public Date getDate() {
		Date result = null;

		String text = StringUtils.trim(getText());
		if (StringUtils.isNotEmpty(text)) {
			Date parsedDate = fr.c3t.util.DateUtil.parseDate(text);
			result = parsedDate;
			// Keeps the time of the last date set. For example, an original of 14:30 and typed
			// text for another day give that day at 14:30:00.000. Without an original date, the
			// parsed time stays as it is.
			if ((parsedDate != null) && (originalDate != null)) {
				Calendar parsedCalendar = Calendar.getInstance();
				Calendar originalCalendar = Calendar.getInstance();
				parsedCalendar.setTime(parsedDate);
				originalCalendar.setTime(originalDate);
				parsedCalendar.set(Calendar.HOUR_OF_DAY, originalCalendar.get(Calendar.HOUR_OF_DAY));
				parsedCalendar.set(Calendar.MINUTE, originalCalendar.get(Calendar.MINUTE));
				parsedCalendar.set(Calendar.SECOND, originalCalendar.get(Calendar.SECOND));
				parsedCalendar.set(Calendar.MILLISECOND, originalCalendar.get(Calendar.MILLISECOND));
				result = parsedCalendar.getTime();
			}
		}

		return result;
	}

	/**
	 * @return The string which describes the way the dates are displayed.
	 */
	public String getDateFormatString() {
		return dateFormatter.toPattern();
	}

	/**
	 * 
	 * @return The maximum selectable date.
	 */
	public Date getMaxSelectableDate() {
		return dateUtil.getMaxSelectableDate();
	}

	/**
	 * 
	 * @return The minimum selectable date.
	 */
	public Date getMinSelectableDate() {
		return dateUtil.getMinSelectableDate();
	}

	/**
	 * 
	 * @return The JComponent that provides the date editing capabilities.
	 */
	public JComponent getUiComponent() {
		return this;
	}

	/**
	 * Sets the current date.
	 * 
	 * @param date
	 */
	public void setDate(Date date) {
		// Only this public setter replaces the kept time. Dates committed from typed text keep it.
		originalDate = date;
		setDate(date, true);
	}

	/**
	 * Sets the format of the displayed date. The format parameter corresponds to the desired pattern of a
	 * SimpleDateFormat string.
	 * 
	 * @param dateFormatString
	 */
	public void setDateFormatString(String dateFormatString) {
		try {
			dateFormatter.applyPattern(dateFormatString);
		} catch (RuntimeException e) {
			// An invalid pattern falls back to the MEDIUM format of the default locale.
			dateFormatter = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM);
			dateFormatter.setLenient(false);
		}
		// Reformats the shown date in the new pattern without firing an event.
		setDate(editedDate, false);
	}

	/**
	 * Sets the maximum selectable date.
	 * 
	 * @param max
	 *            date
	 */
	public void setMaxSelectableDate(Date max) {
		dateUtil.setMaxSelectableDate(max);
		// Rechecks the typed text against the new bound.
		checkText();
	}

	/**
	 * Sets the minimum selectable date.
	 * 
	 * @param min
	 *            date
	 */
	public void setMinSelectableDate(Date min) {
		dateUtil.setMinSelectableDate(min);
		checkText();
	}

	/**
	 * Sets The minimum and maximum selectable dates.
	 * 
	 * @param min
	 *            date
	 * @param max
	 *            date
	 */
	public void setSelectableDateRange(Date min, Date max) {
		dateUtil.setSelectableDateRange(min, max);
		checkText();
	}

	protected void setDate(Date date, boolean firePropertyChange) {
		Date oldDate = editedDate;
		editedDate = date;

		setText((date == null) ? StringUtils.EMPTY : dateFormatter.format(date));
		// A date outside the selectable range keeps the current foreground colour.
		if ((date != null) && dateUtil.checkDate(date)) {
			setForeground(Color.BLACK);
		}

		if (firePropertyChange) {
			firePropertyChange("date", oldDate, date); //$NON-NLS-1$
		}
	}

	private void checkText() {
		try {
			// Commits the typed text. Unparsable text gives a null date, which clears the field.
			// Exceptions are swallowed so that focus loss or Enter never throws.
			setDate(getDate(), true);
		} catch (Exception ignore) {
		}
	}
}
