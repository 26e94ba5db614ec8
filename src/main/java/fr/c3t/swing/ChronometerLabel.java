package fr.c3t.swing;

import fr.c3t.util.Duration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * Simple chronometer. To display use this label and add it to a GUI.
 */
public class ChronometerLabel extends JLabel {

	/** time of the last update */
	private long lastTime;

	/**
	 * Non-null only while running. start and stop test and change it while holding the lock on
	 * this.
	 */
	private transient Timer timer;

	/** current value of chronometer */
	protected long currentValue;

	/**
	 * Create chronometer label counter with 0 as initial value.
	 */
	public ChronometerLabel() {
		reset();
	}

	/**
	 * Create chronometer with a initial value.
	 *
	 * @param initialValue
	 *            initial value
	 */
	public ChronometerLabel(long initialValue) {
		reset(initialValue);
	}

	/**
	 * Start timer. This implementation use {@link Timer} from Swing library.
	 */
	public void start() {

		// Ne peut pas démarrer deux fois de suite.
		synchronized (this) {
			if (timer == null) {

				// C'est parti !!!
				lastTime = System.currentTimeMillis();
				// Ticks every 1000 ms, and with an initial delay of 0 the first tick fires at
				// once.
				timer = new Timer(1000, new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						display();
					}
				});
				timer.setInitialDelay(0);
				timer.setRepeats(true);
				timer.start();

			}
		}
	}

	/**
	 * Stop the chronometer.
	 */
	public void stop() {
		synchronized (this) {
			if (timer != null) {
				timer.stop();
				// Counts the time since the last tick before the timer is dropped.
				display();
				timer = null;
			}
		}
	}

	/**
	 * Reset the value to 0.
	 */
	public void reset() {
		reset(0);
	}

	/**
	 * Reset the value to the new value.
	 *
	 * @param value
	 *            the new value used by the chronometer instead of 0 :-)
	 */
	public void reset(long value) {
		currentValue = value;
		lastTime = System.currentTimeMillis();
		display();
	}

	/**
	 * Gets the current value.
	 *
	 * @return the current value.
	 */
	public long getCurrentValue() {
		return currentValue;
	}

	/**
	 * Display the formated current value.
	 */
	protected void display() {
		long now = System.currentTimeMillis();
		// Adds the real elapsed milliseconds, not a fixed second. For example, ticks at 1000 and
		// 2003 add 1003.
		currentValue += (now - lastTime);
		lastTime = now;
		setText(formatDisplay());
	}

	/**
	 * Format the current value.
	 *
	 * @return the current value formated to display.
	 */
	protected String formatDisplay() {
		return Duration.format(currentValue);
	}
}
