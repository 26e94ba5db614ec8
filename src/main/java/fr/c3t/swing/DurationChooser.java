package fr.c3t.swing;

import fr.c3t.util.TimeUnit;

import java.awt.FlowLayout;
import java.util.EnumSet;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Définit un composant composé d'un JSpinner et d'un JComboBox.
 * <p>Le JSpinner correspond à la durée valué setDuration/getDuration.</p>
 */
public class DurationChooser extends JPanel {
	private JSpinner spinner;
	private JComboBox timeUnitComboBox;

	/**
	 * Créer un nouvel objet.
	 */
	public DurationChooser() {
		// Starts at 0, with 0 as minimum, no maximum and a step of 1. The value stays an Integer,
		// which getDuration relies on.
		spinner = new JSpinner(new SpinnerNumberModel(0, 0, null, 1));
		timeUnitComboBox = new JComboBox();
		// The range follows the enum's declaration order and includes both HOURS and YEARS.
		for (TimeUnit timeUnit : EnumSet.range(TimeUnit.HOURS, TimeUnit.YEARS)) {
			timeUnitComboBox.addItem(timeUnit);
		}
		setLayout(new FlowLayout());
		add(spinner);
		add(timeUnitComboBox);
	}

	/**
	 * Modifie la durée affichée.
	 *
	 * @param duration nouvelle durée affichée.
	 */
	public void setDuration(int duration) {
		spinner.setValue(duration);
	}

	/**
	 * Renvoi la durée actuellement affichée.
	 *
	 * @return durée actuellement affichée.
	 */
	public int getDuration() {
		return ((Integer) spinner.getValue()).intValue();
	}

	/**
	 * Modifie l'unité de temps de ce sélecteur.
	 *
	 * @param timeUnit nouvelle unité de temps.
	 */
	public void setTimeUnit(TimeUnit timeUnit) {
		// A unit outside the listed range is not in the combo, so the previous selection stays.
		timeUnitComboBox.setSelectedItem(timeUnit);
	}

	/**
	 * Renvoi l'unité de temps actuellement affichée.
	 *
	 * @return unité de temps actuellement affichée.
	 */
	public TimeUnit getTimeUnit() {
		return (TimeUnit) timeUnitComboBox.getSelectedItem();
	}

}
