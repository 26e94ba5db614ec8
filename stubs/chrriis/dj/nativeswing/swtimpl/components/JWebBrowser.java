/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which no package registry serves.
 * It is not the real library: only the members that fr.c3t.mail calls, in plain Swing.
 * The page is shown in a JEditorPane (HTML 3.2, no JavaScript).
 */
package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A web browser showing HTML pages in a JEditorPane.
 */
public class JWebBrowser extends JPanel {

    private static final Pattern INSERT_CONTENT_PATTERN =
            Pattern.compile("(?s)tinyMCE\\.execCommand\\('mceInsertContent', *(?:true|false), *'(.*)'\\);?");

    private final JEditorPane editorPane = new JEditorPane();

    /**
     * Options are ignored here, while DJ Native Swing applies them to its native browser.
     */
    public JWebBrowser(NSOption... options) {
        super(new BorderLayout());
        editorPane.setContentType("text/html");
        editorPane.setEditable(false);
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    public void setButtonBarVisible(boolean visible) {
        // no bar in this stand-in
    }

    public void setLocationBarVisible(boolean visible) {
        // no bar in this stand-in
    }

    public void setStatusBarVisible(boolean visible) {
        // no bar in this stand-in
    }

    public void setMenuBarVisible(boolean visible) {
        // no bar in this stand-in
    }

    /**
     * Show the page at this location ("about:blank" shows an empty page).
     * @return true if the page was read
     */
    public boolean navigate(String resourceLocation) {
        if (resourceLocation == null || "about:blank".equals(resourceLocation)) {
            editorPane.setText("");
            return true;
        }
        try {
            URL url = new URL(resourceLocation);
            HTMLEditorKit kit = (HTMLEditorKit) editorPane.getEditorKit();
            HTMLDocument document = (HTMLDocument) kit.createDefaultDocument();
            document.setBase(url);
            document.putProperty("IgnoreCharsetDirective", Boolean.TRUE);
            try (Reader reader = new InputStreamReader(url.openStream())) {
                kit.read(reader, document, 0);
            }
            editorPane.setDocument(document);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Run a script. This stand-in runs no JavaScript: it only understands the
     * TinyMCE "mceInsertContent" command, which inserts HTML at the caret.
     */
    public void executeJavascript(String javascript) {
        Matcher matcher = INSERT_CONTENT_PATTERN.matcher(javascript);
        // Any other script, or any script on a read-only pane, is dropped without error, while DJ
        // Native Swing runs the script in the browser.
        if (!matcher.matches() || !editorPane.isEditable()) {
            return;
        }
        try {
            HTMLEditorKit kit = (HTMLEditorKit) editorPane.getEditorKit();
            HTMLDocument document = (HTMLDocument) editorPane.getDocument();
            // the caret may stand in the head: insert within the body
            Element body = document.getDefaultRootElement();
            while (body.getElementCount() > 0 && body.getAttributes().getAttribute(StyleConstants.NameAttribute) != HTML.Tag.BODY) {
                body = body.getElement(body.getElementCount() - 1);
            }
            int offset = Math.min(Math.max(editorPane.getCaretPosition(), body.getStartOffset()), body.getEndOffset() - 1);
            kit.insertHTML(document, offset, unescape(matcher.group(1)), 0, 0, null);
        } catch (Exception e) {
            throw new IllegalStateException("cannot insert content", e);
        }
    }

    /**
     * Build the call of a JavaScript function: strings become quoted literals.
     */
    public static String createJavascriptFunctionCall(String functionName, Object... args) {
        StringBuilder sb = new StringBuilder(functionName).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object arg = args[i];
            if (arg == null) {
                sb.append("null");
            } else if (arg instanceof Boolean || arg instanceof Number) {
                sb.append(arg);
            } else {
                sb.append('\'').append(escape(arg.toString())).append('\'');
            }
        }
        return sb.append(");").toString();
    }

    JEditorPane getEditorPane() {
        return editorPane;
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
