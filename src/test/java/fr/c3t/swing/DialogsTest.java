/*
 * Drives dialogs, property sheets, card panes, wizards and window helpers under a real display,
 * doing all Swing work on the event thread through onEdt. When a step opens a modal box, the step
 * is queued with invokeLater and the test thread answers the box through answer. Steps that finish
 * later are polled with waitFor. The Sheet class gives every test a sheet that rejects a blank
 * field, can raise a warning and counts its applies. Every window is disposed after each test so
 * later searches by title find nothing left over.
 */
package fr.c3t.swing;

import static fr.c3t.swing.SwingTestUtil.findAll;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * Dialogs, property sheets and wizards (under Xvfb).
 */
public class DialogsTest {

  /**
   * The condition is evaluated on the event thread up to 100 times, 50 ms apart, about 5 seconds,
   * before the test fails with the given description.
   */
  public static void waitFor(String what, BooleanSupplier condition) throws Exception {
    for (int i = 0; i < 100; i++) {
      if (onEdt(() -> condition.getAsBoolean())) {
        return;
      }
      Thread.sleep(50);
    }
    fail("timeout: " + what);
  }

  /** Waits for a showing dialog of this title. */
  public static JDialog waitDialog(String title) throws Exception {
    AtomicReference<JDialog> found = new AtomicReference<JDialog>();
    // The match is passed out of the lambda through an AtomicReference, since the lambda cannot
    // assign a local variable.
    waitFor("dialog " + title, () -> {
      for (Window w : Window.getWindows()) {
        // Only a showing dialog with exactly this title counts, and the first one found is
        // returned.
        if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
          found.set((JDialog) w);
          return true;
        }
      }
      return false;
    });
    return found.get();
  }

  /** Answers an option pane dialog with the given option. */
  public static void answer(String title, Object option) throws Exception {
    JDialog dialog = waitDialog(title);
    onEdt(() -> {
      ((JOptionPane) dialog.getContentPane().getComponent(0)).setValue(option);
      dialog.setVisible(false);
    });
  }

  static void key(JComponent component, int keyCode) throws Exception {
    onEdt(() -> {
      KeyStroke stroke = KeyStroke.getKeyStroke(keyCode, 0);
      // The action bound to the key with no modifiers is looked up in the root pane's
      // WHEN_IN_FOCUSED_WINDOW map and run directly, so no real key event or focus is needed.
      Object name = component.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(stroke);
      component.getRootPane().getActionMap().get(name).actionPerformed(
          new java.awt.event.ActionEvent(component, 0, null));
    });
  }

  @After
  public void disposeWindows() throws Exception {
    // Disposing every window keeps a dialog left by one test from being found by waitDialog in the
    // next.
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  @Test
  public void dialogWithButtonBar() throws Exception {
    AtomicInteger oks = new AtomicInteger();
    DefaultDialog dialog = onEdt(() -> {
      DefaultDialog d = new DefaultDialog((java.awt.Frame) null, "t", false, 15) {
        @Override
        protected boolean ok() {
          // ok() refuses the first click, since 1 is not greater than 1, and accepts the second.
          return oks.incrementAndGet() > 1;
        }
      };
      d.getContentPane().add(new JLabel("x"));
      d.pack();
      d.setVisible(true);
      return d;
    });
    // The OK button is the one at index 1 of the button panel, and it is also the root pane's
    // default button.
    assertSame(dialog.getButtonPanel().getButton(1), dialog.getOkButton());
    assertSame(dialog.getOkButton(), dialog.getRootPane().getDefaultButton());
    // ok() refuses first: the dialog stays; then it closes
    onEdt(() -> dialog.getOkButton().doClick());
    // The test waits until ok() has run once before checking that the refused dialog is still
    // showing.
    waitFor("first ok", () -> oks.get() == 1);
    assertTrue(dialog.isShowing());
    onEdt(() -> dialog.getOkButton().doClick());
    waitFor("closed", () -> !dialog.isShowing());
    assertTrue(dialog.okPerformed());
    // Closing through OK also disposes the dialog, so it is no longer displayable.
    assertFalse(dialog.isDisplayable());

    // Esc runs Cancel, F1 Help; the initial focus goes to the given field
    AtomicInteger helps = new AtomicInteger();
    JTextField field = new JTextField(5);
    DefaultDialog other = onEdt(() -> {
      DefaultDialog d = new DefaultDialog((java.awt.Frame) null, "t", false, 11) {
        @Override
        public void help() {
          helps.incrementAndGet();
        }
      };
      d.getContentPane().add(new JTextField(5), java.awt.BorderLayout.NORTH);
      d.getContentPane().add(field);
      // The second field is given the initial focus even though the first field comes earlier in
      // the layout.
      d.setInitialFocus(field);
      d.pack();
      d.setVisible(true);
      return d;
    });
    waitFor("initial focus", () -> field.isFocusOwner());
    // key runs the bound action on the event thread before returning, so the help count can be
    // checked at once.
    key(other.getRootPane(), KeyEvent.VK_F1);
    assertEquals(1, helps.get());
    key(other.getRootPane(), KeyEvent.VK_ESCAPE);
    assertFalse(other.isShowing());
    assertFalse(other.okPerformed());

    // the dialog keeps its minimum size
    DefaultDialog small = onEdt(() -> DefaultDialog.createDialog(null, "t", false, new JLabel("xxxxxxxxxxxxxxxxxxxx"), 15));
    onEdt(() -> {
      small.setVisible(true);
      // The size is forced to 50 by 40, below the root pane's minimum.
      small.setSize(50, 40);
      small.validate();
    });
    // the X server's late configure events may shrink it again for a moment: wait for the layout
    waitFor("minimum width", () -> {
      // Validating on every check lets the dialog reapply its minimum after each late resize.
      small.validate();
      return small.getWidth() >= small.getRootPane().getMinimumSize().width;
    });
  }

  /** A sheet with a field that must not be blank, counting its applies. */
  static class Sheet extends JPanel implements StandardPropertySheet {
    final JTextField field = new JTextField(10);
    final AtomicInteger applies = new AtomicInteger();
    boolean warn;

    Sheet() {
      add(field);
    }

    public void check() throws PropertySheetException {
      SwingUtil.checkBlank(field, "Champ vide");
      if (warn) {
        throw new PropertySheetWarningException("Sûr ?", field);
      }
    }

    public boolean apply() {
      // Every apply is counted and accepted, so the tests can tell which sheets were applied and
      // how often.
      applies.incrementAndGet();
      return true;
    }

    public void cancel() {
    }

    public void setEditedObject(Object editedObject) {
    }

    public void help() {
    }

    public void editedObjectPropertiesChanged() {
    }
  }

  @Test
  public void propertySheetEditing() throws Exception {
    Sheet sheet = onEdt(() -> new Sheet());
    DefaultPropertySheetEditorDialog dialog = onEdt(() -> {
      DefaultPropertySheetEditorDialog d = DefaultPropertySheetEditorDialog.createDialog(null, "t", false, sheet, 3);
      d.setVisible(true);
      return d;
    });
    // blank field: error dialog, nothing applied, the dialog stays
    SwingUtilities.invokeLater(() -> dialog.getOkButton().doClick());
    answer("Erreur", JOptionPane.OK_OPTION);
    // The editor records "ok" as the clicked button even though the check failed and nothing was
    // applied.
    waitFor("error handled", () -> "ok".equals(dialog.getPropertySheetEditor().getClickedButton()));
    assertEquals(0, sheet.applies.get());
    assertTrue(dialog.isShowing());

    // a warning the user refuses, then accepts
    onEdt(() -> sheet.field.setText("v"));
    sheet.warn = true;
    SwingUtilities.invokeLater(() -> dialog.getOkButton().doClick());
    answer("Attention", JOptionPane.NO_OPTION);
    // A refused warning leaves nothing to wait for, so a short sleep is followed by checking that
    // nothing was applied.
    Thread.sleep(200);
    assertEquals(0, sheet.applies.get());
    SwingUtilities.invokeLater(() -> dialog.getOkButton().doClick());
    answer("Attention", JOptionPane.YES_OPTION);
    waitFor("closed", () -> !dialog.isShowing());
    assertEquals(1, sheet.applies.get());
    assertTrue(dialog.confirmed());

    // Cancel closes without applying
    Sheet other = onEdt(() -> new Sheet());
    DefaultPropertySheetEditorDialog cancelled = onEdt(() -> DefaultPropertySheetEditorDialog.createDialog(null, "t", false, other, 3));
    // Button 2 of the editor cancels; the dialog was never shown, and nothing is confirmed or
    // applied.
    onEdt(() -> cancelled.getPropertySheetEditor().getButton(2).doClick());
    assertFalse(cancelled.confirmed());
    assertEquals(0, other.applies.get());
  }

  @Test
  public void compositeSheets() throws Exception {
    // tabbed sheet: the faulty tab is selected and the error passed on
    JTabbedPanePropertySheet tabs = new JTabbedPanePropertySheet();
    Sheet first = new Sheet();
    Sheet second = new Sheet();
    first.field.setText("ok");
    tabs.addTab("un", first);
    tabs.addTab("deux", second);
    try {
      // The first tab passes and the second, being blank, fails; the tabbed sheet selects the
      // failing tab, index 1, and passes the error on with that tab's field.
      tabs.check();
      fail();
    } catch (PropertySheetErrorException e) {
      assertSame(second.field, e.getComponent());
    }
    assertEquals(1, tabs.getSelectedIndex());
    // apply applies every tab once, whichever tab is selected.
    assertTrue(tabs.apply());
    assertEquals(1, first.applies.get());
    assertEquals(1, second.applies.get());

    // card pane: named cards, removal keeps a card shown
    JCardPane cards = new JCardPane();
    JPanel a = new JPanel();
    JPanel b = new JPanel();
    JPanel c = new JPanel();
    cards.addCard("a", a);
    cards.addCard("b", b);
    // Adding with a name constraint also makes a named card, at index 2.
    cards.add(c, "c");
    assertEquals("a", cards.getTitleAt(0));
    assertEquals(2, cards.indexOfCard("c"));
    assertTrue(a.isVisible() && !b.isVisible());
    // Removing the shown card a leaves two cards and shows b, now at index 0.
    cards.remove(a);
    assertEquals(2, cards.getCardCount());
    assertEquals(0, cards.getSelectedIndex());
    assertTrue(b.isVisible());
    // last shows c at index 1; removing it brings the display back to b at index 0.
    cards.last();
    cards.remove(1);
    assertEquals(0, cards.getSelectedIndex());
    assertTrue(b.isVisible());
    // removing a card before the shown one keeps that one shown, whether it is the last one or not
    JPanel d = new JPanel();
    JPanel e = new JPanel();
    cards.addCard("c", c);
    cards.addCard("d", d);
    cards.addCard("e", e);
    // The cards are now b, c, d, e; selecting index 2 shows d, and removing b leaves c, d, e with
    // d still shown at index 1.
    cards.setSelectedIndex(2);
    cards.removeCard(0);
    assertEquals(1, cards.getSelectedIndex());
    assertTrue(d.isVisible() && !c.isVisible() && !e.isVisible());
    cards.last();
    // Then e is shown at index 2; removing c leaves d, e with e shown at index 1.
    cards.removeCard(0);
    assertEquals(1, cards.getSelectedIndex());
    assertTrue(e.isVisible() && !d.isVisible());
    // a card added again moves to the end; an unnamed card does not stop a search by title
    cards.addCard("d", d);
    assertEquals(1, cards.indexOfCard("d"));
    // The unnamed card is skipped by the title search, which finds nothing for "x" and returns -1.
    cards.add(new JPanel());
    assertEquals(-1, cards.indexOfCard("x"));

    // wizard editor: Previous, Next (checks the page), Finish (applies every page)
    Sheet page1 = onEdt(() -> new Sheet());
    Sheet page2 = onEdt(() -> new Sheet());
    Sheet page3 = onEdt(() -> new Sheet());
    WizardPropertySheetEditor wizard = onEdt(() -> {
      WizardPropertySheetEditor w = new WizardPropertySheetEditor();
      w.addPropertySheet("p1", page1);
      w.addPropertySheet("p2", page2);
      w.addPropertySheet("p3", page3);
      // page3 is removed before the wizard is shown, so it is never reached or applied.
      w.removePropertySheet(page3);
      DefaultDialog.createDialog(null, "wizard", false, w, 0).setVisible(true);
      return w;
    });
    JButton next = wizard.getButton(256);
    JButton previous = wizard.getButton(128);
    JButton finish = wizard.getButton(512);
    assertTrue(next.isEnabled() && !previous.isEnabled() && !finish.isEnabled());
    // Next checks the blank page1, and the modal error box this opens is answered from the test
    // thread.
    SwingUtilities.invokeLater(() -> next.doClick());
    answer("Erreur", JOptionPane.OK_OPTION);
    onEdt(() -> {
      page1.field.setText("x");
      // With page1 filled, Next moves to page2, the last page, where Next is disabled and Finish
      // enabled.
      next.doClick();
    });
    assertTrue(!next.isEnabled() && previous.isEnabled() && finish.isEnabled());
    onEdt(() -> previous.doClick());
    assertTrue(next.isEnabled() && !finish.isEnabled());
    onEdt(() -> {
      next.doClick();
      page2.field.setText("y");
      // page2 is filled and Finish clicked in the same event-thread task; Finish applies each
      // remaining page once and records "ok".
      finish.doClick();
    });
    assertEquals("ok", wizard.getClickedButton());
    assertEquals(1, page1.applies.get());
    assertEquals(1, page2.applies.get());
    assertEquals(0, page3.applies.get());
  }

  @Test
  public void wizardDialog() throws Exception {
    Sheet page1 = onEdt(() -> new Sheet());
    Sheet page2 = onEdt(() -> new Sheet());
    AtomicInteger forward = new AtomicInteger();
    AbstractWizardDialog dialog = onEdt(() -> {
      page1.putClientProperty(SwingUtil.TITLE_KEY, "Etape 1");
      page2.putClientProperty(SwingUtil.TITLE_KEY, "Etape 2");
      // The instance initializer adds both pages while the anonymous wizard is being built.
      AbstractWizardDialog d = new AbstractWizardDialog(null, "assistant", false) {
        {
          addComponent(page1);
          addComponent(page2);
        }

        @Override
        protected void stepChangedForward(int step) {
          // The step is recorded on each forward move; going from the first step to the second
          // records 1.
          forward.set(step);
        }
      };
      d.setVisible(true);
      return d;
    });
    // The header title comes from the TITLE_KEY client property of the current page.
    waitFor("step 1", () -> "Etape 1".equals(dialog.getHeader().getTitle()));
    assertTrue(dialog.getNextButton().isEnabled());
    assertFalse(dialog.getFinishButton().isEnabled());
    assertFalse(dialog.getPreviousButton().isEnabled());

    // Next checks the current step in the background
    onEdt(() -> dialog.getNextButton().doClick());
    answer("Erreur", JOptionPane.OK_OPTION);
    onEdt(() -> {
      page1.field.setText("x");
      dialog.getNextButton().doClick();
    });
    // Moving to step 2 happens after the background check, so the test waits for Finish to become
    // enabled.
    waitFor("step 2", () -> dialog.getFinishButton().isEnabled());
    assertEquals("Etape 2", dialog.getHeader().getTitle());
    assertEquals(1, forward.get());
    assertFalse(dialog.getNextButton().isEnabled());
    assertTrue(dialog.getPreviousButton().isEnabled());

    onEdt(() -> dialog.getPreviousButton().doClick());
    waitFor("back to step 1", () -> dialog.getNextButton().isEnabled());
    // a second click while the step is checked does not move twice
    onEdt(() -> {
      dialog.getNextButton().doClick();
      dialog.getNextButton().doClick();
    });
    waitFor("step 2 again", () -> dialog.getFinishButton().isEnabled());

    // Finish checks the current step, applies all and closes
    onEdt(() -> {
      page2.field.setText("y");
      dialog.getFinishButton().doClick();
    });
    waitFor("closed", () -> !dialog.isShowing());
    assertTrue(dialog.okPerformed());
    assertEquals(1, page1.applies.get());
    assertEquals(1, page2.applies.get());
  }

  /** All the labels under a container. */
  static java.util.List<String> labels(java.awt.Container container) {
    // Collects the text of every JLabel that findAll finds under the container.
    return findAll(container, JLabel.class).stream().map(JLabel::getText).collect(java.util.stream.Collectors.toList());
  }

  @Test
  public void windowHelpers() throws Exception {
    java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    javax.swing.JFrame frame = onEdt(() -> {
      javax.swing.JFrame f = new javax.swing.JFrame("f");
      f.setSize(200, 100);
      SwingUtil.centerWindow(f, false);
      return f;
    });
    // The frame is centred with integer division: on a 1024 by 768 screen, a 200 by 100 frame goes
    // to 412, 334.
    assertEquals(new java.awt.Point((screen.width - 200) / 2, (screen.height - 100) / 2), frame.getLocation());
    onEdt(() -> {
      // The frame is placed partly off the right edge and above the top of the screen.
      frame.setLocation(screen.width - 50, -30);
      frame.setVisible(true);
    });
    waitFor("frame shown", () -> frame.isShowing());
    onEdt(() -> SwingUtil.ensureWindowInBounds(frame));
    // the X server reports the earlier moves late: wait for the last one
    waitFor("frame in bounds", () -> new java.awt.Point(screen.width - 200, 0).equals(frame.getLocation()));

    // a dialog of a given class, owned by the component's window
    DefaultPropertySheetEditorDialog created = onEdt(() -> SwingUtil.createDialog(DefaultPropertySheetEditorDialog.class,
        frame.getContentPane(), "titre", false));
    assertSame(frame, created.getOwner());
    assertEquals("titre", created.getTitle());
    assertFalse(created.isModal());

    // waiting dialog with a moving progress bar
    JDialog waiting = onEdt(() -> SwingUtil.showWaitingDialog(frame, "Attente", "Veuillez patienter", null));
    assertTrue(waiting.isShowing());
    // The progress bar is taken to be the second component of the content pane's first panel; the
    // test waits for its value to rise above 0.
    javax.swing.JProgressBar bar = onEdt(() -> (javax.swing.JProgressBar) ((JPanel) waiting.getContentPane().getComponent(0)).getComponent(1));
    waitFor("progress", () -> bar.getValue() > 0);

    // The applet is not running in a browser, and no HTML frame is expected to be found.
    assertFalse(SwingUtil.htmlFrameExists(new java.applet.Applet(), "top.frames[0]"));

    // message boxes wrap at 80 characters
    assertEquals(80, SwingUtil.getNarrowOptionPane(80).getMaxCharactersPerLineCount());
    // The error box is modal, so it is queued with invokeLater and then found by its title.
    SwingUtilities.invokeLater(() -> SwingUtil.showErrorDialog(frame, "Titre", "Message", new Exception("cause")));
    JDialog error = waitDialog("Titre");
    // The expected message is the given text followed by the cause's message on a new line.
    assertEquals("Message\ncause", onEdt(() -> ((JOptionPane) error.getContentPane().getComponent(0)).getMessage()));
  }

  @Test
  public void aboutBoxAndSplashScreen() throws Exception {
    AboutPanel about = onEdt(() -> new AboutPanel());
    onEdt(() -> {
      about.setLicenseDescription(java.util.Collections.singletonMap("Licence", "C3T"));
      about.showDialog(null, "A propos", false, "App", "1.0");
    });
    waitDialog("A propos");
    // The free-memory label fills in after the dialog appears, so the test waits for it.
    waitFor("memory shown", () -> labels(about).stream().anyMatch(t -> t != null && t.contains("Mo libres")));
    assertTrue(labels(about).contains("App"));
    assertTrue(labels(about).contains("1.0"));

    java.awt.Dimension screen = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
    SplashScreen splash = onEdt(() -> new SplashScreen(new javax.swing.ImageIcon(), "Titre",
        Package.getPackage("fr.c3t.swing"), new java.awt.Dimension(100, 50)));
    assertTrue(splash.isShowing());
    // The splash is centred by half its size: its left edge at half the screen width minus 50, its
    // top at half the screen height minus 25.
    waitFor("splash centred", () -> new java.awt.Point(screen.width / 2 - 50, screen.height / 2 - 25).equals(splash.getLocation()));
    assertTrue(labels(splash.getContentPane()).contains("Titre"));
    assertTrue(labels(splash.getContentPane()).stream().anyMatch(t -> t.startsWith("version null.")));
    // A mouse press on the splash disposes it, so it is no longer displayable.
    onEdt(() -> splash.dispatchEvent(new java.awt.event.MouseEvent(splash, java.awt.event.MouseEvent.MOUSE_PRESSED,
        0, 0, 5, 5, 1, false)));
    assertFalse(splash.isDisplayable());
  }

  @Test
  public void fieldValidators() throws Exception {
    JTextField field = new JTextField("12");
    try {
      // 12 is outside 0 to 10, so the check throws an error carrying the field and the given
      // message.
      SwingUtil.checkBetween(field, "hors limites", 0, 10);
      fail();
    } catch (PropertySheetErrorException e) {
      assertSame(field, e.getComponent());
      assertEquals("hors limites", e.getMessage());
    }
    // The bounds are inclusive, so 12 passes with an upper bound of 12.
    SwingUtil.checkBetween(field, "m", 0, 12);
    SwingUtil.checkZero(field, "m");
    field.setText("0");
    // 0 passes checkNegative, so zero is not treated as negative.
    SwingUtil.checkNegative(field, "m");
    // checkZero rejects zero, non-numeric text and a blank field alike.
    for (String text : new String[] { "0", "x", " " }) {
      field.setText(text);
      try {
        SwingUtil.checkZero(field, "m");
        fail(text);
      } catch (PropertySheetErrorException e) {
        // expected
      }
    }
    field.setText("-1");
    try {
      SwingUtil.checkNegative(field, "m");
      fail();
    } catch (PropertySheetErrorException e) {
      // expected
    }
  }
}
