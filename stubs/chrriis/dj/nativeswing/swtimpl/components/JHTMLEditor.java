/*
 * Stand-in for DJ Native Swing (chrriis.dj.nativeswing), which no package registry serves.
 * It is not the real library: only the members that fr.c3t.mail calls, in plain Swing.
 * The HTML is edited in the editable JEditorPane of a JWebBrowser stand-in.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import chrriis.dj.nativeswing.NSOption;

import java.awt.BorderLayout;
import java.util.Map;

import javax.swing.JPanel;

/**
 * An HTML editor.
 */
public class JHTMLEditor extends JPanel {

    public enum HTMLEditorImplementation {
        FCKEditor, CKEditor, TinyMCE
    }

    public static class TinyMCEOptions {

        private TinyMCEOptions() {
        }

        /**
         * Options of the TinyMCE editor (stand-in: not used, the editor is a JEditorPane).
         */
        public static NSOption setOptions(Map<String, String> options) {
            return new NSOption();
        }
    }

    private final JWebBrowser webBrowser = new JWebBrowser();

    /**
     * Implementation and options are ignored here, while DJ Native Swing builds the chosen web
     * editor.
     */
    public JHTMLEditor(HTMLEditorImplementation implementation, NSOption... options) {
        super(new BorderLayout());
        webBrowser.getEditorPane().setEditable(true);
        add(webBrowser, BorderLayout.CENTER);
    }

    public String getHTMLContent() {
        return webBrowser.getEditorPane().getText();
    }

    public void setHTMLContent(String html) {
        webBrowser.getEditorPane().setText(html);
    }

    public JWebBrowser getWebBrowser() {
        return webBrowser;
    }
}
