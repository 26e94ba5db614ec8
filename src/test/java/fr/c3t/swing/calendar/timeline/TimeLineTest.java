/*
 * Drives a time line panel in a visible frame with mouse, key and wheel events sent on the event
 * dispatch thread, then checks the panel's events, its first rendered date and painted pixels.
 * Each test starts from the same fixture: a one-row table model with a 3 h event one day after the
 * first rendered date in column 0 and a 1 h event two days after it in column 1. Helpers paint
 * into an image, send mouse sequences, give the middle of a line, find an event by summary and
 * poll for the editor dialog. All windows are disposed after each test.
 */
package fr.c3t.swing.calendar.timeline;

import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.RepaintManager;
import javax.swing.table.DefaultTableModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import fr.c3t.swing.DefaultPropertySheetEditorDialog;
import fr.c3t.swing.SwingTestUtil;
import fr.c3t.util.DateUtil;

/**
 * Time line panel, its dialogs and its default event editor (under Xvfb).
 */
public class TimeLineTest {

	private static final long HOUR = 3600000L;

	private JFrame frame;
	private TimeLinePanel panel;
	/**
	 * Read right after creation; most dates and expected values below are offsets from it, so they
	 * don't depend on the clock.
	 */
	private long start;

	/**
	 * Builds an event lasting whole hours from begin, with a payload derived from the summary so
	 * edits can be checked to keep it; event(t, 3, "alpha") ends at t + 10800000.
	 */
	private static Event event(long begin, long hours, String summary) {
		Event event = new Event(begin, Color.BLUE, summary + " description", begin + hours * HOUR, true, 0, summary);
		event.setEmbeddedObject(summary + " payload");
		return event;
	}

	@Before
	public void showTimeLine() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				frame = new JFrame();
				panel = TimeLinePanel.newInstance(frame);
				start = panel.getFirstRenderedDate();
				DefaultTableModel model = new DefaultTableModel(new Object[] { "Salle A", "Salle B" }, 1);
				model.setValueAt(event(start + 24 * HOUR, 3, "alpha"), 0, 0);
				model.setValueAt(event(start + 48 * HOUR, 1, "beta"), 0, 1);
				panel.setTableModel(model);
				// Every right is granted because the tests create, move, edit and delete events.
				panel.setUserRight(Event.ALL_RIGHTS);
				frame.getContentPane().add(panel);
				frame.setSize(840, 400);
				frame.setVisible(true);
				return null;
			}
		});
	}

	@After
	public void closeTimeLine() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// Without this, waitForEditor in the next test could find a dialog left over from
				// this one.
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
				return null;
			}
		});
	}

	/**
	 * Paints the panel at its current size into an RGB image on the EDT, for pixel checks or just
	 * to run a paint before counts are read.
	 */
	private BufferedImage paint() throws Exception {
		return onEdt(new Callable<BufferedImage>() {
			public BufferedImage call() {
				BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
				panel.paint(image.getGraphics());
				return image;
			}
		});
	}

	private void mouse(final int id, final int x, final int y, final int button) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				// Only buttons 1 and 3 are used, so any button other than 1 gets the button 3 down
				// mask.
				int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
				// Sent straight to the panel, so its listeners run without a real pointer; click
				// count 1, not a popup trigger.
				panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), mask, x, y, 1, false, button));
				return null;
			}
		});
	}

	private void drag(int x1, int y1, int x2, int y2, int button) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, x1, y1, button);
		// Press and release at one point make a plain click; a drag event is only sent when the
		// point changes.
		if (x2 != x1 || y2 != y1) {
			mouse(MouseEvent.MOUSE_DRAGGED, x2, y2, button);
		}
		mouse(MouseEvent.MOUSE_RELEASED, x2, y2, button);
	}

	private int lineY(int line) {
		// Centre of a line below the header lines: for line height h, line n is at (HEADER_LINE +
		// n) * h + h / 2.
		return (TimeLinePanel.HEADER_LINE + line) * panel.lineHeight + panel.lineHeight / 2;
	}

	/**
	 * Returns the first event with that summary, or null, which the polling loops read as not
	 * there yet or no longer there.
	 */
	private Event find(String summary) throws Exception {
		for (Object event : panel.getEvents()) {
			if (summary.equals(((Event) event).getSummary())) {
				return (Event) event;
			}
		}
		return null;
	}

	/**
	 * Polls up to 200 times every 50 ms, about 10 s, because the dialog may appear after the mouse
	 * call has returned; fails if none shows.
	 */
	private static DefaultPropertySheetEditorDialog waitForEditor() throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof DefaultPropertySheetEditorDialog && window.isShowing()) {
					return (DefaultPropertySheetEditorDialog) window;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no event editor shown");
	}

	/** Events drawn, created and moved by mouse through the listener, keys, wheel, pointers while dragging. */
	@Test
	public void timeLineDrawsAndEditsEventsByMouseAndKeys() throws Exception {
		assertTrue(panel instanceof TimeLinePanelMouseWheelSupport);
		final List<Event> created = new ArrayList<Event>();
		final List<Event> modified = new ArrayList<Event>();
		// Accepts every creation and modification with OK and records it, so new and moved events
		// are kept.
		panel.setTimeLinePanelListener(new TimeLinePanelListener() {
			public int eventCreated(Event newEvent) {
				created.add(newEvent);
				return OK_ACTION_COMMAND;
			}

			public int eventModified(Event modifiedEvent) {
				modified.add(modifiedEvent);
				return OK_ACTION_COMMAND;
			}
		});
		paint();
		assertEquals(2, panel.getNumberOfVisibleEvents());
		assertEquals("alpha payload", find("alpha").getEmbeddedObject());

		int x = panel.convertDateToXposition(start + 96 * HOUR);
		drag(x, lineY(1), x + 50, lineY(1), MouseEvent.BUTTON1);
		paint();
		assertEquals(1, created.size());
		Event newEvent = created.get(0);
		assertEquals(1, newEvent.getLine());
		long duration = newEvent.getEndDate() - newEvent.getBeginDate();
		assertTrue(duration > 0);
		assertEquals(0, duration % Event.PRECISION_TIME);
		assertEquals(3, panel.getEvents().size());

		x = panel.convertDateToXposition(start + 48 * HOUR + HOUR / 2);
		drag(x, lineY(1), x + 100, lineY(1), MouseEvent.BUTTON1);
		paint();
		assertEquals(1, modified.size());
		long moved = find("beta").getBeginDate() - (start + 48 * HOUR);
		assertTrue(moved > 0);
		assertEquals(0, moved % Event.PRECISION_TIME);

		// The right arrow is handed to the frame's key listeners directly, then one wheel unit is
		// scrolled; both move the first rendered date.
		final KeyEvent right = new KeyEvent(frame, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_RIGHT,
				KeyEvent.CHAR_UNDEFINED);
		onEdt(new Callable<Object>() {
			public Object call() {
				for (KeyListener listener : frame.getKeyListeners()) {
					listener.keyPressed(right);
				}
				panel.dispatchEvent(new MouseWheelEvent(panel, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, 10,
						lineY(0), 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1));
				return null;
			}
		});
		// Expected shift with integer division: 168 / 20 = 8 h from the key and 168 / 25 = 6 h
		// from the wheel, 14 h in all.
		assertEquals(start + (168 / 20) * HOUR + (168 / 25) * HOUR, panel.getFirstRenderedDate());

		// While the drag is held at x = 300 the test expects a red pixel 5 px above the bottom
		// edge there, and no red once released.
		mouse(MouseEvent.MOUSE_PRESSED, 400, panel.lineHeight * 2, MouseEvent.BUTTON1);
		mouse(MouseEvent.MOUSE_DRAGGED, 300, panel.lineHeight * 2, MouseEvent.BUTTON1);
		BufferedImage image = paint();
		assertEquals(Color.RED.getRGB(), image.getRGB(300, panel.getHeight() - 5));
		mouse(MouseEvent.MOUSE_RELEASED, 300, panel.lineHeight * 2, MouseEvent.BUTTON1);
		assertFalse(Color.RED.getRGB() == paint().getRGB(300, panel.getHeight() - 5));
	}

	/** Go-to dialog (repainted), search and filter dialog, printing to a Graphics. */
	@Test
	public void dialogsAndPrinting() throws Exception {
		// An array, so the anonymous repaint manager can set the flag.
		final boolean[] repainted = new boolean[1];
		onEdt(new Callable<Object>() {
			public Object call() {
				// Moved 48 h on first, so Today has a date to change.
				panel.setFirstRenderedDate(start + 48 * HOUR);
				GoToFrame goToFrame = new GoToFrame(panel);
				// Records whether the panel is marked dirty during the click; passing null in
				// finally puts a default manager back for later code.
				RepaintManager.setCurrentManager(new RepaintManager() {
					@Override
					public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
						repainted[0] |= c == panel;
						super.addDirtyRegion(c, x, y, w, h);
					}
				});
				try {
					goToFrame.todayButton.doClick();
				} finally {
					RepaintManager.setCurrentManager(null);
				}
				return null;
			}
		});
		assertEquals(DateUtil.getBeginningOfDay().getTime(), panel.getFirstRenderedDate());
		assertEquals(25, panel.getNumberOfRenderedHours());
		assertTrue(repainted[0]);

		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				SearchAndFilterDialog dialog = new SearchAndFilterDialog(panel);
				// With all events included, "ALP" keeps only alpha, so the search ignores case;
				// cancel brings back both events.
				dialog.allEventsCheckBox.setSelected(true);
				dialog.searchTextField.setText("ALP");
				dialog.ok();
				assertEquals(1, panel.getEvents().size());
				assertNotNull(find("alpha"));
				dialog.cancel();
				assertEquals(2, panel.getEvents().size());
				return null;
			}
		});

		paint();
		// The page is filled white first, so any other pixel proves page 0 was drawn.
		BufferedImage page = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D graphics = page.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, 800, 600);
		assertEquals(Printable.PAGE_EXISTS, panel.print(graphics, new PageFormat(), 0));
		boolean drawn = false;
		for (int y = 0; y < 600 && !drawn; y++) {
			for (int x = 0; x < 800 && !drawn; x++) {
				drawn = page.getRGB(x, y) != Color.WHITE.getRGB();
			}
		}
		assertTrue(drawn);
		assertEquals(Printable.NO_SUCH_PAGE, panel.print(page.createGraphics(), new PageFormat(), 1));
	}

	/** Without a listener the default editor edits (OK keeps a 3 h duration) and deletes events. */
	@Test
	public void defaultEditorEditsAndDeletesEvents() throws Exception {
		paint();
		int x = panel.convertDateToXposition(start + 25 * HOUR);
		drag(x, lineY(0), x, lineY(0), MouseEvent.BUTTON3);
		final DefaultPropertySheetEditorDialog dialog = waitForEditor();
		onEdt(new Callable<Object>() {
			public Object call() {
				SwingTestUtil.find(dialog, DefaultEventEditorPanel.class).summaryTextField.setText("gamma");
				// Button 1 of the property sheet editor acts as OK; only the summary is changed.
				dialog.getPropertySheetEditor().getButton(1).doClick();
				return null;
			}
		});
		Event edited = null;
		// The edit shows up after the dialog closes, so poll up to 100 times every 50 ms for the
		// renamed event.
		for (int i = 0; i < 100 && edited == null; i++) {
			Thread.sleep(50);
			edited = find("gamma");
		}
		assertNotNull(edited);
		assertEquals(start + 24 * HOUR, edited.getBeginDate());
		assertEquals(3 * HOUR, edited.getEndDate() - edited.getBeginDate());
		assertEquals("alpha payload", edited.getEmbeddedObject());

		drag(x, lineY(0), x, lineY(0), MouseEvent.BUTTON3);
		final DefaultPropertySheetEditorDialog deleteDialog = waitForEditor();
		onEdt(new Callable<Object>() {
			public Object call() {
				// Button 64 acts as delete here; the dialog is then hidden.
				deleteDialog.getPropertySheetEditor().getButton(64).doClick();
				deleteDialog.setVisible(false);
				return null;
			}
		});
		for (int i = 0; i < 100 && find("gamma") != null; i++) {
			Thread.sleep(50);
		}
		assertEquals(1, panel.getEvents().size());
		assertEquals("beta", ((Event) panel.getEvents().get(0)).getSummary());
	}
}
