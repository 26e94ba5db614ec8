/*
 * Adds hour and minute combo boxes beside the inherited date chooser and keeps them in step with
 * the calendar held by DateDisplay. setDate rounds the minute to the current precision, zeroes
 * seconds and milliseconds, and selects the matching combo items. During this, ignoreEvents blocks
 * both the combo handlers and the intermediate date events, so a single event is fired against the
 * date from before the call. Picking a combo item writes the value back to the calendar through
 * set. setMinutePrecision rebuilds both item lists and then reapplies the current date.
 */
package fr.c3t.swing.calendar;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class DateAndTimeDisplay extends DateDisplay {

    /**
     * While true, both combo handlers return early and fireDateEvent fires nothing.
     */
    private boolean ignoreEvents;
    /**
     * Step between minute items, so a minute combo index times this value gives the minute.
     */
    private int minutePrecision = 1;
    private JComboBox hourComboBox = new JComboBox();
    private JComboBox minuteComboBox = new JComboBox();
    private JLabel jLabel1 = new JLabel();


    public DateAndTimeDisplay() {
        super();
        jbInit();
        // Fills both combo boxes and selects items matching the date set by the base class.
        setMinutePrecision(1);
    }


    @Override
    public void setEnabled(boolean enabled) {
        hourComboBox.setEnabled(enabled);
        minuteComboBox.setEnabled(enabled);
        jLabel1.setEnabled(enabled);

        super.setEnabled(enabled);
    }


    @Override
    public void setDate(Date date) {
        Date oldDate = getDate();
        // The super call and each set call raise date events of their own; suppressing them leaves
        // only the final fireDateEvent with oldDate.
        ignoreEvents = true;
        super.setDate(date);

        set(Calendar.MINUTE, getRoundedMinute(get(Calendar.MINUTE)));

        if (hourComboBox != null) {
            set(Calendar.MILLISECOND, 0);
            set(Calendar.SECOND, 0);
            setHour(get(Calendar.HOUR_OF_DAY));
            setMinute(get(Calendar.MINUTE));
        }
        ignoreEvents = false;

        fireDateEvent(oldDate);
    }


    @Override
    protected void fireDateEvent(Date oldDate) {
        if (!ignoreEvents) {
            super.fireDateEvent(oldDate);
        }
    }


    public void setHour(int hour) {
        // An out-of-range hour is ignored and the previous selection stays.
        if ((hour >= 0) && (hour < 24)) {
            hourComboBox.setSelectedIndex(hour);
        }
    }


    public void setMinute(int minute) {
        if ((minute >= 0) && (minute < 60)) {
            int index = minute;
            if (minutePrecision > 1) {
                // With precision 15, minute 53 gives round(3.53) = 4, and 4 * 15 = 60 is past the
                // last item, so the index drops to 3 (minute 45).
                index = Math.round((float) minute / minutePrecision);
                if (index * minutePrecision >= 60) {
                    index--;
                }
            }

            minuteComboBox.setSelectedIndex(index);
        }
    }


    public void setMinutePrecision(int minutePrecision) {
        // Removing and adding items fires combo action events, which must not write into the
        // calendar.
        ignoreEvents = true;

        this.minutePrecision = minutePrecision;
        hourComboBox.removeAllItems();
        minuteComboBox.removeAllItems();

        for (int i = 0; i < 24; i++) {
            hourComboBox.addItem(i < 10 ? "0" + i : String.valueOf(i)); //$NON-NLS-1$
        }

        // Precision 15 yields 00, 15, 30, 45; the precision must be positive for this loop to end.
        for (int i = 0; i < 60; i += this.minutePrecision) {
            minuteComboBox.addItem(i < 10 ? "0" + i : String.valueOf(i)); //$NON-NLS-1$
        }

        ignoreEvents = false;

        // Rounds the current minute to the new step and selects it in the rebuilt list.
        setDate(getDate());
    }


    public int getMinutePrecision() {
        return minutePrecision;
    }


    private void jbInit() {
        hourComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                hourComboBox_actionPerformed(e);
            }

        });

        minuteComboBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                minuteComboBox_actionPerformed(e);
            }

        });

        jLabel1.setText(":");

        // Hour, colon and minute fill columns 1 to 3 after the date chooser in column 0; only the
        // minute box has weightx 1.0 and takes extra width.
        add(hourComboBox, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 11, 0, 5), 0, 0));
        add(jLabel1, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        add(minuteComboBox, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));
    }


    private void hourComboBox_actionPerformed(ActionEvent e) {
        // Skips changes made by code, changes while disabled, and changes while the list is empty
        // during a rebuild.
        if (ignoreEvents || !hourComboBox.isEnabled() || (hourComboBox.getItemCount() == 0)) {
            return;
        }

        // Items are zero-padded strings, so "07" parses back to 7.
        int hour = Integer.valueOf((String) hourComboBox.getSelectedItem());

        if (hour != -1) {
            set(Calendar.HOUR_OF_DAY, hour);
        }
    }


    private void minuteComboBox_actionPerformed(ActionEvent e) {
        if (ignoreEvents || !minuteComboBox.isEnabled() || (minuteComboBox.getItemCount() == 0)) {
            return;
        }

        // The item text is the minute itself, not the index, so "45" writes 45.
        int minute = Integer.valueOf((String) minuteComboBox.getSelectedItem());
        if (minute != -1) {
            set(Calendar.MINUTE, minute);
        }

    }


    /**
     * With precision 15, minute 38 gives round(2.53) = 3, and 3 * 15 = 45.
     */
    private int getRoundedMinute(int minute) {
        return (minutePrecision > 1) ? Math.round((float) minute / minutePrecision) * minutePrecision : minute;
    }

}
