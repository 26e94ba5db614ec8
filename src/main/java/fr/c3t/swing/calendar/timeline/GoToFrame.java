/*
 * Dialog that moves a TimeLinePanel to a chosen date range. The constructor builds the widgets,
 * presets the DateDisplay to the start of today and then listens to it, so picking a different
 * date shows that single day. Seven shortcut buttons each compute a range from the start of today,
 * pass its first and last dates to the panel in milliseconds, and close the dialog. All ranges are
 * fixed millisecond offsets, with one day being 86400000 ms, so the month shortcuts always span 31
 * days.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.swing.SwingUtil;
import fr.c3t.swing.calendar.DateDisplay;
import fr.c3t.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class GoToFrame extends JDialog
{
  private static Logger logger = Logger.getLogger(GoToFrame.class);
  /**
   * Target of every date change. It is assigned only after jbInit, and the button listeners read
   * it only when clicked.
   */
  TimeLinePanel timeLinePanel;

  BorderLayout borderLayout1 = new BorderLayout();
  JPanel mainPanel = new JPanel();
  DateDisplay dateDisplay = new DateDisplay();
  BorderLayout borderLayout2 = new BorderLayout();
  JPanel shortCutPanel = new JPanel();
  JButton tomorrowButton = new JButton();
  JButton yesterdayButton = new JButton();
  JButton todayButton = new JButton();
  JButton nextWeekButton = new JButton();
  JButton nexMonthButton = new JButton();
  JButton previousWeekButton = new JButton();
  JButton previousMonthButton = new JButton();
  GridBagLayout gridBagLayout1 = new GridBagLayout();

  public GoToFrame(TimeLinePanel timeLinePanel)
  {
    // The owner is the window that contains the panel. If the panel is not yet in a window,
    // getWindowAncestor yields null and the dialog has no owner.
    super(SwingUtilities.getWindowAncestor(timeLinePanel));
try
{
    jbInit();
}
 catch(Exception e)
{
    // A failure here is only logged. Construction carries on, and the dialog may be shown partly
    // built.
    logger.error("cannot initialize gui components ?!", e);
}
    this.timeLinePanel = timeLinePanel;
    // The picker is preset to the start of today before the listener is attached, so this first
    // value cannot reach the panel through dateDisplay_propertyChange.
    dateDisplay.setDate(DateUtil.getBeginningOfDay());
    dateDisplay.addPropertyChangeListener(new PropertyChangeListener()
    {
      public void propertyChange(PropertyChangeEvent e)
      {
        dateDisplay_propertyChange(e);
      }
    });
    // Runs after jbInit so that the shortcut buttons are already inside shortCutPanel.
    SwingUtil.normalizeButtonDimension(shortCutPanel);
  }



  /**
   * Builds a single column: the date picker in row 0, then today, yesterday, tomorrow, previous
   * and next week, previous and next month in rows 1 to 7. Each row has an 11-pixel bottom inset
   * except the last.
   */
  void jbInit() throws Exception
  {
    this.getContentPane().setLayout(borderLayout1);
    mainPanel.setLayout(borderLayout2);
    tomorrowButton.setText("Demain");
    tomorrowButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        tomorrowButton_actionPerformed(e);
      }
    });
    yesterdayButton.setText("Hier");
    yesterdayButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        yesterdayButton_actionPerformed(e);
      }
    });
    todayButton.setText("Aujourd'hui");
    todayButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        todayButton_actionPerformed(e);
      }
    });
    nextWeekButton.setText("Semaine prochaine");
    nextWeekButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        nextWeekButton_actionPerformed(e);
      }
    });
    nexMonthButton.setText("Mois prochain");
    nexMonthButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        nexMonthButton_actionPerformed(e);
      }
    });
    previousWeekButton.setText("Semaine pr\u00e9c\u00e9dente");
    previousWeekButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        previousWeekButton_actionPerformed(e);
      }
    });
    previousMonthButton.setToolTipText("");
    previousMonthButton.setText("Mois pr\u00e9c\u00e9dent");
    previousMonthButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        previousMonthButton_actionPerformed(e);
      }
    });
    mainPanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
    shortCutPanel.setLayout(gridBagLayout1);
    this.setTitle("Voir date...");
    this.getContentPane().add(mainPanel, BorderLayout.CENTER);
    mainPanel.add(shortCutPanel, BorderLayout.CENTER);
    shortCutPanel.add(dateDisplay, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(todayButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(yesterdayButton, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(tomorrowButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(previousWeekButton, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(nextWeekButton, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(previousMonthButton, new GridBagConstraints(0, 6, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
    shortCutPanel.add(nexMonthButton, new GridBagConstraints(0, 7, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }



  /**
   * Only the "date" property counts. Choosing the date the panel already starts at is ignored and
   * leaves the dialog open. Any other date D shows one day, from D to D + 86400000, and then
   * closes the dialog.
   */
  void dateDisplay_propertyChange(PropertyChangeEvent e)
  {
    if (e.getPropertyName().equals("date"))
    {
      long date = dateDisplay.getDate().getTime();

      if (date != timeLinePanel.getFirstRenderedDate())
      {
        timeLinePanel.setFirstRenderedDate(date);
        timeLinePanel.setLastRenderedDate(date + 86400000L);
        this.dispose();
      }
    }
  }


  /**
   * With today starting at T, shows T - 86400000 to T, which is the whole previous day.
   */
  void yesterdayButton_actionPerformed(ActionEvent e)
  {
    long yesterday = DateUtil.getBeginningOfDay().getTime() - 86400000L;
    timeLinePanel.setFirstRenderedDate(yesterday);
    timeLinePanel.setLastRenderedDate(yesterday + 86400000L);
    this.dispose();
  }

  /**
   * Gives the same range as picking today in the picker, but it is applied even when the panel
   * already starts there.
   */
  void todayButton_actionPerformed(ActionEvent e)
  {
    long today = DateUtil.getBeginningOfDay().getTime();
    timeLinePanel.setFirstRenderedDate(today);
    timeLinePanel.setLastRenderedDate(today + 86400000L);
    this.dispose();
  }

  /**
   * Shows the seven days before today, T - 604800000 (7 × 86400000) to T. Today itself is left
   * out, unlike the next-week range, which starts at T.
   */
  void previousWeekButton_actionPerformed(ActionEvent e)
  {
    long today = DateUtil.getBeginningOfDay().getTime();
    timeLinePanel.setFirstRenderedDate(today - 604800000L);
    timeLinePanel.setLastRenderedDate(today);
    this.dispose();
  }

  /**
   * A fixed 31-day window ending at the start of today, T - 2678400000 to T, whatever the length
   * of the calendar month.
   */
  void previousMonthButton_actionPerformed(ActionEvent e)
  {
    long today = DateUtil.getBeginningOfDay().getTime();
    timeLinePanel.setFirstRenderedDate(today - 31L * 86400000L);
    timeLinePanel.setLastRenderedDate(today);
    this.dispose();
  }

  /**
   * Shows T + 86400000 to T + 172800000, the day after today.
   */
  void tomorrowButton_actionPerformed(ActionEvent e)
  {
    long tomorrow = DateUtil.getBeginningOfDay().getTime() + 86400000L;
    timeLinePanel.setFirstRenderedDate(tomorrow);
    timeLinePanel.setLastRenderedDate(tomorrow + 86400000L);
    this.dispose();
  }

  /**
   * Seven days starting today, from T to T + 604800000.
   */
  void nextWeekButton_actionPerformed(ActionEvent e)
  {
    long today = DateUtil.getBeginningOfDay().getTime();
    timeLinePanel.setFirstRenderedDate(today);
    timeLinePanel.setLastRenderedDate(today + 604800000L);
    this.dispose();
  }

  /**
   * 31 days starting today, from T to T + 2678400000.
   */
  void nexMonthButton_actionPerformed(ActionEvent e)
  {
    long today = DateUtil.getBeginningOfDay().getTime();
    timeLinePanel.setFirstRenderedDate(today);
    timeLinePanel.setLastRenderedDate(today + 31L * 86400000L);
    this.dispose();
  }
}
