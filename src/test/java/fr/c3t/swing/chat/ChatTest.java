/*
 * Builds a chat panel and a canned-text editor in real frames and drives them on the event
 * dispatch thread, reading private fields by reflection where no accessor exists. The chat test
 * checks emoticon icons in a received message, sending through the input's Enter action, the order
 * of activity property changes and canned texts inserted from the popup menu. The editor test
 * checks that the canned-text map round-trips and that the add button opens a dialog whose OK adds
 * an entry. Every window is disposed after each test.
 */
package fr.c3t.swing.chat;

import static fr.c3t.swing.SwingTestUtil.find;
import static fr.c3t.swing.SwingTestUtil.findAll;
import static fr.c3t.swing.SwingTestUtil.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.After;
import org.junit.Test;

import fr.c3t.swing.DefaultPropertySheetEditorDialog;

/**
 * Chat panel and canned-text editor (under Xvfb).
 */
public class ChatTest {

	/**
	 * Reads a field declared on the object's own class, private included; a field declared only in
	 * a superclass throws NoSuchFieldException.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * Wraps the component in a packed, visible frame on the EDT and returns that frame.
	 */
	private static JFrame show(final Component component) throws Exception {
		return onEdt(new Callable<JFrame>() {
			public JFrame call() {
				JFrame frame = new JFrame();
				frame.getContentPane().add(component);
				frame.pack();
				frame.setVisible(true);
				return frame;
			}
		});
	}

	@After
	public void closeWindows() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				for (Window window : Window.getWindows()) {
					window.dispose();
				}
				return null;
			}
		});
	}

	/** Emoticons in the transcript, Enter sends, activity events, canned texts from the popup. */
	@Test
	public void chatPanelSendsReceivesAndReportsActivity() throws Exception {
		final ChatPanel chat = onEdt(new Callable<ChatPanel>() {
			public ChatPanel call() {
				return new ChatPanel();
			}
		});
		// Synchronized because the panel may report on another thread while the test thread reads
		// the list.
		final List<PropertyChangeEvent> events = Collections.synchronizedList(new ArrayList<PropertyChangeEvent>());
		PropertyChangeListener listener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				events.add(event);
			}
		};
		chat.addPropertyChangeListener(ChatPanel.TEXT_ENTERED, listener);
		chat.addPropertyChangeListener(ChatPanel.ACTIVITY_CHANGED, listener);
		show(chat);
		chat.setLocalUser("me");
		chat.setShowDate(false);
		// Date display is off, so the transcript should start with "bob> hi ", hold one icon where
		// the smiley was and keep " there".
		chat.textReceived("bob", "hi :) there");

		final JTextPane transcript = find(chat, JTextPane.class);
		final JTextArea input = find(chat, JTextArea.class);
		onEdt(new Callable<Object>() {
			public Object call() {
				StyledDocument document = transcript.getStyledDocument();
				int icons = 0;
				// After an icon, jump to the end of its character element so an icon spanning
				// several offsets counts once.
				for (int offset = 0; offset < document.getLength(); offset++) {
					Element element = document.getCharacterElement(offset);
					if (StyleConstants.getIcon(element.getAttributes()) != null) {
						icons++;
						offset = element.getEndOffset() - 1;
					}
				}
				assertEquals(1, icons);
				assertTrue(transcript.getText().startsWith("bob> hi "));
				assertTrue(transcript.getText().contains(" there"));

				input.setText("hello");
				// Runs the action bound to Enter in the input, as a key press would; the input
				// must be empty afterwards.
				Object actionKey = input.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
				input.getActionMap().get(actionKey).actionPerformed(new ActionEvent(input, ActionEvent.ACTION_PERFORMED, null));
				assertEquals("", input.getText());
				return null;
			}
		});
		// Setting and sending the text must report EDITING, then NONE, then TEXT_ENTERED carrying
		// the text, in that order.
		assertEquals(ChatPanel.Activity.EDITING, events.get(0).getNewValue());
		assertEquals(ChatPanel.Activity.NONE, events.get(1).getNewValue());
		ChatPanel.Text text = (ChatPanel.Text) events.get(2).getNewValue();
		assertEquals(ChatPanel.TEXT_ENTERED, events.get(2).getPropertyName());
		assertEquals("hello", text.getText());
		assertTrue(transcript.getText().contains("me> hello"));

		onEdt(new Callable<Object>() {
			public Object call() {
				input.setText("typing");
				return null;
			}
		});
		// Backdates the handler's private last-activity time by 6 s while text stays in the input,
		// then polls up to 60 times every 50 ms for EDITED.
		Object handler = field(chat, "activityHandler");
		Field lastActivity = handler.getClass().getDeclaredField("lastActivity");
		lastActivity.setAccessible(true);
		lastActivity.setLong(handler, System.currentTimeMillis() - 6000);
		for (int i = 0; i < 60 && events.get(events.size() - 1).getNewValue() != ChatPanel.Activity.EDITED; i++) {
			Thread.sleep(50);
		}
		assertEquals(ChatPanel.Activity.EDITED, events.get(events.size() - 1).getNewValue());

		// The key "Salut#Bonjour" must become a submenu Salut with item Bonjour, and clicking the
		// item puts "Bonjour !" into the emptied input.
		Map<String, String> helpers = new LinkedHashMap<String, String>();
		helpers.put("Salut#Bonjour", "Bonjour !");
		chat.setHelpers(helpers);
		final JPopupMenu menu = (JPopupMenu) field(chat, "helpersPopupMenu");
		onEdt(new Callable<Object>() {
			public Object call() {
				input.setText(null);
				JMenu salut = (JMenu) menu.getComponent(0);
				assertEquals("Salut", salut.getText());
				assertEquals("Bonjour", salut.getItem(0).getText());
				salut.getItem(0).doClick();
				assertEquals("Bonjour !", input.getText());
				return null;
			}
		});
	}

	/** Canned texts round trip, and a new one is created through the dialog. */
	@Test
	public void cannedTextEditorCreatesThroughTheDialog() throws Exception {
		final ChatHelpersPanel panel = onEdt(new Callable<ChatHelpersPanel>() {
			public ChatHelpersPanel call() {
				return new ChatHelpersPanel();
			}
		});
		final Map<String, String> helpers = new LinkedHashMap<String, String>();
		helpers.put("Salut#Bonjour", "Bonjour !");
		helpers.put("Au revoir", "A bientôt.");
		panel.setHelpers(helpers);
		// getHelpers must return a map equal to the one set.
		assertEquals(helpers, panel.getHelpers());
		show(panel);

		// Clicked through invokeLater rather than onEdt, because the click may not return until
		// the dialog it opens closes; the test thread polls for the dialog instead.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (JButton button : findAll(panel, JButton.class)) {
					if ("Ajouter...".equals(button.getText())) {
						button.doClick();
					}
				}
			}
		});
		DefaultPropertySheetEditorDialog dialog = null;
		// Up to 200 polls every 50 ms, about 10 s.
		for (int i = 0; i < 200 && dialog == null; i++) {
			Thread.sleep(50);
			for (Window window : Window.getWindows()) {
				if (window instanceof DefaultPropertySheetEditorDialog && window.isShowing()) {
					dialog = (DefaultPropertySheetEditorDialog) window;
				}
			}
		}
		final DefaultPropertySheetEditorDialog editor = dialog;
		onEdt(new Callable<Object>() {
			public Object call() {
				ChatHelperPanel helperPanel = find(editor, ChatHelperPanel.class);
				helperPanel.setTitle("Merci");
				helperPanel.setText("Merci beaucoup.");
				// Button 1 acts as OK; the entry then appears under its title.
				editor.getPropertySheetEditor().getButton(1).doClick();
				return null;
			}
		});
		for (int i = 0; i < 100 && !panel.getHelpers().containsKey("Merci"); i++) {
			Thread.sleep(50);
		}
		// Expected: both original entries plus Merci, and the dialog closed.
		helpers.put("Merci", "Merci beaucoup.");
		assertEquals(helpers, panel.getHelpers());
		assertFalse(editor.isShowing());
	}
}
