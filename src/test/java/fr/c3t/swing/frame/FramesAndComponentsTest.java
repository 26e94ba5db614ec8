/*
 * Exercises Swing components on real windows: a frames handler that creates, reuses, closes and
 * restores keyed frames, a check box inside a titled border, a drag-and-drop list, a sound preview
 * in a file chooser and an incremental list search. Subclasses replace what a test can't run:
 * Handler counts quits and records restore bounds, Dnd calls the drop hooks directly, and ListFind
 * supplies the matching and lets the test type. Component work runs through onEdt, dialogs are
 * answered through answer and waitFor, and every window is disposed after each test.
 */
package fr.c3t.swing.frame;

import static fr.c3t.swing.DialogsTest.answer;
import static fr.c3t.swing.DialogsTest.waitFor;
import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import fr.c3t.swing.ListBasedListModel;
import fr.c3t.swing.border.CheckBoxBorder;
import fr.c3t.swing.dnd.DNDList;
import fr.c3t.swing.filechooser.SoundPreview;
import fr.c3t.swing.search.FindAction;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.Position;

import org.junit.After;
import org.junit.Test;

/**
 * Application frames and their handler, titled border with a live component, drag-and-drop list,
 * sound preview accessory, incremental search (under Xvfb).
 */
public class FramesAndComponentsTest {

  @After
  public void disposeWindows() throws Exception {
    onEdt(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  /** A handler whose quit is recorded instead of ending the JVM. */
  static class Handler extends FramesHandler<DefaultFrame> {
    /**
     * Counts calls to quit; the test expects one once the last frame closes.
     */
    final AtomicInteger quits = new AtomicInteger();
    /**
     * False keeps frames displayable but unmapped; the full-screen part sets it to true.
     */
    boolean show;
    /**
     * Copies of the bounds the handler hands back on restore, by key.
     */
    final java.util.Map<Object, Rectangle> restored = new java.util.HashMap<Object, Rectangle>();
    /**
     * Bounds the test says the user left, by key; returned in place of the frame's own.
     */
    final java.util.Map<Object, Rectangle> moved = new java.util.HashMap<Object, Rectangle>();

    @Override
    protected DefaultFrame createFrame(Object key) {
      // Each frame shows a label with its key and has the title "Fenêtre " plus the key.
      return new DefaultFrame(this, "Fenêtre " + key, key, new JLabel(String.valueOf(key))) {
        @Override
        public Rectangle getBoundsToSave() {
          // the bounds the user left (a window system without manager moves windows on its own)
          return moved.containsKey(key) ? moved.get(key) : super.getBoundsToSave();
        }

        @Override
        public void setBoundsToRestore(Rectangle bounds) {
          // what the handler hands back (the X server may still move a packed window on its own)
          restored.put(key, new Rectangle(bounds));
          super.setBoundsToRestore(bounds);
        }

        @Override
        public void ensureVisible() {
          if (show) {
            super.ensureVisible();
          } else {
            addNotify(); // open but not mapped: no window manager moves it
          }
        }
      };
    }

    @Override
    protected void quit() {
      quits.incrementAndGet();
    }
  }

  /**
   * Runs the root pane action bound to the key stroke directly; throws NullPointerException if
   * nothing is bound.
   */
  private static void press(DefaultFrame frame, int code, int modifiers) {
    frame.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(code, modifiers))
        .actionPerformed(new ActionEvent(frame.getRootPane(), 0, null));
  }

  @Test
  public void applicationFrames() throws Exception {
    Handler handler = new Handler();
    DefaultFrame a = onEdt(() -> handler.showFrame("a"));
    DefaultFrame b = onEdt(() -> handler.showFrame("b"));
    assertTrue(a.isDisplayable() && b.isDisplayable());
    // Showing a key that is already open returns the same frame.
    assertSame(a, onEdt(() -> handler.showFrame("a")));
    assertEquals("Fenêtre a", a.getTitle());
    assertEquals(4, a.getIconImages().size());
    assertNotNull(a.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK)));
    assertNotNull(a.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_DOWN_MASK)));

    // Ctrl+W closes through the handler, which keeps the bounds; the last one quits
    handler.moved.put("a", new Rectangle(10, 20, 300, 200));
    // Ctrl+W disposes a but doesn't quit, since b is still open; reopening a builds a new frame
    // given back the recorded 10, 20, 300 x 200 bounds.
    onEdt(() -> press(a, KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
    assertFalse(a.isDisplayable());
    assertEquals(0, handler.quits.get());
    DefaultFrame again = onEdt(() -> handler.showFrame("a"));
    assertNotSame(a, again);
    assertEquals(new Rectangle(10, 20, 300, 200), handler.restored.get("a"));
    onEdt(() -> b.close());
    assertFalse(b.isDisplayable());
    // Closing b and then the reopened a leaves no frame open, which calls quit exactly once.
    onEdt(() -> again.close());
    assertEquals(1, handler.quits.get());

    // F11: full screen, undecorated, after a notice
    handler.show = true;
    DefaultFrame c = onEdt(() -> handler.showFrame("c"));
    // F11 is pressed later on the EDT because it shows a notice; answer accepts it and waitFor
    // polls until the frame is undecorated and showing.
    javax.swing.SwingUtilities.invokeLater(() -> press(c, KeyEvent.VK_F11, 0));
    answer("Mode plein écran", JOptionPane.OK_OPTION);
    waitFor("full screen", () -> c.isUndecorated() && c.isShowing());
  }

  @Test
  public void titledBorderWithALiveComponent() throws Exception {
    CheckBoxBorder border = new CheckBoxBorder("Activer");
    JPanel panel = new JPanel();
    panel.setBorder(border);
    panel.setSize(200, 100);
    // The check box bounds are read only after this paint.
    panel.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics());
    Rectangle title = border.getCheckBox().getBounds();
    assertTrue(title.width > 0);
    AtomicInteger moves = new AtomicInteger();
    border.getCheckBox().addMouseMotionListener(new MouseAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        moves.incrementAndGet();
      }
    });
    // A point 5 px into the title, vertically centred.
    int x = title.x + 5;
    int y = title.y + title.height / 2;
    onEdt(() -> {
      // A move, press and release on the title: the check box must get the move once and become
      // selected.
      for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) {
        panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1,
            false, MouseEvent.BUTTON1));
      }
    });
    assertTrue(border.isSelected());
    assertEquals(1, moves.get());
    // outside the title nothing is passed on
    onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, 90, 0, false)));
    assertEquals(1, moves.get());
  }

  /** A DNDList whose drop hooks are called as a drag would. */
  static class Dnd extends DNDList<String> {
    void drop(DNDList<String> source, String object, int index) throws Exception {
      // The first declared constructor of ObjectToDrag is opened by reflection and given the
      // source list and the object.
      Constructor<?> constructor = DNDList.ObjectToDrag.class.getDeclaredConstructors()[0];
      constructor.setAccessible(true);
      @SuppressWarnings("unchecked")
      ObjectToDrag<String> drag = (ObjectToDrag<String>) constructor.newInstance(source, object);
      drag.targetList = this;
      // The target accepts and drops at the index, then the source is told the drop succeeded, as
      // at the end of a real drag.
      assertTrue(acceptDrag(drag) && dropped(drag, index));
      ((Dnd) source).succeeded(drag);
    }

    void succeeded(ObjectToDrag<String> drag) {
      dropSucceeded(drag);
    }
  }

  @Test
  public void dragAndDropList() throws Exception {
    Dnd left = new Dnd();
    Dnd right = new Dnd();
    ListBasedListModel<String> model = left.getListBasedListModel();
    model.addAll(Arrays.asList("a", "b", "c"));
    // From a, b, c, moving a to index 2 gives b, a, c: a lands before c and the old a goes; moving
    // c to 0 then gives c, b, a the same way.
    left.drop(left, "a", 2);
    assertEquals(Arrays.asList("b", "a", "c"), model.getList());
    left.drop(left, "c", 0);
    assertEquals(Arrays.asList("c", "b", "a"), model.getList());
    // Between lists, b is added to right and taken out of left.
    right.drop(left, "b", 0);
    assertEquals(Arrays.asList("c", "a"), model.getList());
    assertEquals(Arrays.asList("b"), right.getListBasedListModel().getList());
  }

  @Test
  public void soundPreviewAccessory() throws Exception {
    JFileChooser chooser = new JFileChooser();
    SoundPreview preview = new SoundPreview(chooser);
    chooser.setAccessory(preview);
    JButton play = find(preview, JButton.class, "Lire le fichier");
    assertNotNull(play);
    // The play button must be enabled with a file selected (the file need not exist) and disabled
    // with none.
    chooser.setSelectedFile(new File("son.wav"));
    assertTrue(play.isEnabled());
    chooser.setSelectedFile(null);
    assertFalse(play.isEnabled());
  }

  /** Incremental search in a list: selects the first matching item. */
  static class ListFind extends FindAction {
    ListFind() {
      super(true);
    }

    @Override
    protected boolean changed(JComponent component, String text, Position.Bias searchPosition) {
      JList<?> list = (JList<?>) component;
      for (int i = 0; i < list.getModel().getSize(); i++) {
        if (match(list.getModel().getElementAt(i), text.trim())) {
          list.setSelectedIndex(i);
          return true;
        }
      }
      return false;
    }

    void type(String text) {
      // The test relies on setting the field's text, as typing would, to run changed.
      searchField.setText(text);
    }
  }

  @Test
  public void incrementalSearch() throws Exception {
    JList<String> list = new JList<String>(new String[] { "Pomme", "Abricot", "Poire" });
    ListFind find = new ListFind();
    onEdt(() -> {
      JFrame frame = new JFrame();
      frame.add(list);
      frame.pack();
      frame.setVisible(true);
    });
    waitFor("shown", () -> list.isShowing());
    // The action must be bound to Ctrl+Shift+I.
    assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
        find.getValue(javax.swing.Action.ACCELERATOR_KEY));
    // Started on the list, which is then the component searched.
    onEdt(() -> find.actionPerformed(new ActionEvent(list, 0, null)));
    // "ABRI" selects Abricot at index 1, so matching ignores case; "poi" then selects Poire at 2,
    // since Pomme doesn't match it.
    onEdt(() -> find.type("ABRI"));
    assertEquals(1, list.getSelectedIndex());
    onEdt(() -> find.type("poi"));
    assertEquals(2, list.getSelectedIndex());
  }
}
