/*
 * Swing form that edits one EventView: setEditedObject stores the view and copies its summary,
 * description, begin date, color and duration into the widgets, and apply writes the widget values
 * back into that same object. The color button's foreground holds the chosen color between the
 * color dialog and apply, and the slider holds the duration in minutes. Delete goes to the view
 * itself; the other property-sheet actions do nothing here. jbInit builds the two-column
 * label/field grid once, from the constructor.
 */
package fr.c3t.swing.calendar.timeline;

import fr.c3t.swing.EditPropertySheet;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;
import fr.c3t.swing.calendar.DateAndTimeDisplay;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * This panel edits EventView beans.
 * 
 * @see Event
 * @see EventView
 * 
 */
public class DefaultEventEditorPanel extends JPanel implements EditPropertySheet, StandardPropertySheet {
	private static Logger logger = Logger.getLogger(DefaultEventEditorPanel.class);

	/**
	 * Edited view, set by setEditedObject; it stays null until then, so the refresh, apply and
	 * delete methods need setEditedObject to have been called with an EventView first.
	 */
	private EventView event;
	DateAndTimeDisplay dateDisplay = new DateAndTimeDisplay();
	JLabel summaryLabel = new JLabel();
	/**
	 * Duration in minutes, from 0 to 100 with 5 as the start value; editedObjectPropertiesChanged
	 * raises the maximum when an event is longer.
	 */
	JSlider durationSlider = new JSlider(0, 100, 5);
	JLabel descriptionLabel = new JLabel();
	JTextField summaryTextField = new JTextField();
	JTextArea descriptionTextArea = new JTextArea();
	JLabel dateLabel = new JLabel();
	JLabel durationLabel = new JLabel();
	JLabel colorLabel = new JLabel();
	JButton colorButton = new JButton();
	JPanel mainPanel = new JPanel();

	public DefaultEventEditorPanel() {
		try {
			// A failure while building the widgets is only logged, so the panel can still be
			// created with a partial layout.
			jbInit();
		} catch (Exception e) {
			logger.error("cannot initialize gui components ?!", e);
		}
	}

	@Override
	public void setEditedObject(final Object editedObject) {
		// Any other type is ignored and leaves the previously edited view, and the form contents,
		// unchanged.
		if (editedObject instanceof EventView) {
			this.event = (EventView) editedObject;
			editedObjectPropertiesChanged();
		}
	}

	@Override
	public void editedObjectPropertiesChanged() {
		summaryTextField.setText(event.getSummary());
		descriptionTextArea.setText(event.getDescription());
		dateDisplay.setDate(event.getBeginDate());
		colorButton.setForeground(event.getColor());
		// The maximum is at least 100 and grows to the event's length so the value below always
		// fits: an event from 10:00 to 13:00 gives 180 minutes, so the maximum and the value are
		// both 180.
		durationSlider.setMaximum(Math.max(100, Math.round((event.getEndDate() - event.getBeginDate()) / (1000L * 60L))));
		durationSlider.setValue(Math.round((event.getEndDate() - event.getBeginDate()) / (1000L * 60L)));
	}

	@Override
	public boolean apply() {
		event.setDescription(descriptionTextArea.getText());
		// The end date is derived from the new begin date plus the slider minutes, so a 90 minute
		// setting gives an end 5,400,000 ms after the begin.
		event.setBeginDate(dateDisplay.getDate().getTime());
		event.setEndDate(dateDisplay.getDate().getTime() + 60L * 1000 * durationSlider.getValue());
		event.setSummary(summaryTextField.getText());
		event.setColor(colorButton.getForeground());

		// Every field is copied without checks, so apply always reports success.
		return true;
	}

	@Override
	public void cancel() {
	}

	@Override
	public void delete() {
		// Delegates to the view, which removes itself from its manager, updates its renderer and
		// disposes its editor window.
		event.delete();
	}

	@Override
	public void canDelete() throws PropertySheetException {
	}

	@Override
	public void create() {
	}

	@Override
	public void edit() {

	}

	@Override
	public void help() {

	}

	@Override
	public void check() {

	}

	void jbInit() throws Exception {
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
		summaryLabel.setText("Résumé :");
		descriptionLabel.setText("Description :");
		dateLabel.setText("Date :");
		durationLabel.setText("Durée :");
		colorLabel.setText("Couleur :");
		colorButton.setText("Couleur");
		colorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				colorButton_actionPerformed(e);
			}
		});
		durationSlider.setPaintLabels(true);
		durationSlider.setPaintTicks(true);
		mainPanel.setLayout(new GridBagLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(new TitledBorder("Evènement"),
				BorderFactory.createEmptyBorder(1, 12, 11, 11)));
		// Labels sit in column 0 with no stretching; fields sit in column 1 with horizontal weight
		// so they take the extra width.
		mainPanel.add(summaryLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		mainPanel.add(summaryTextField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		mainPanel.add(descriptionLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		// The description area spans two rows (gridheight 2), which is why the date row starts at
		// row 3 rather than 2.
		mainPanel.add(descriptionTextArea, new GridBagConstraints(1, 1, 1, 2, 1.0, 0.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 11, 0), 0, 0));
		mainPanel.add(dateLabel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		mainPanel.add(dateDisplay, new GridBagConstraints(1, 3, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 0), 0, 0));
		mainPanel.add(durationLabel, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 11, 11), 0, 0));
		// The slider and the color button carry the vertical weight, so extra height goes to the
		// bottom rows.
		mainPanel.add(durationSlider, new GridBagConstraints(1, 4, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 11, 0), 0, 0));
		mainPanel.add(colorLabel, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 11), 0, 0));
		mainPanel.add(colorButton, new GridBagConstraints(1, 5, 1, 1, 0.0, 1.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		this.add(mainPanel, BorderLayout.CENTER);
	}

	void colorButton_actionPerformed(final ActionEvent e) {
		// The dialog opens on the event's stored color rather than on a color picked earlier but
		// not yet applied.
		Color newColor = JColorChooser.showDialog(this, "Choisissez une couleur", event.getColor());
		// the dialog returns null when cancelled
		if (newColor != null) {
			colorButton.setForeground(newColor);
		}
	}

}
