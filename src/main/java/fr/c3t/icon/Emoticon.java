package fr.c3t.icon;

import fr.c3t.util.Strings;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

/**
 * An emoticon is a small icon which represent conventional text
 */
public class Emoticon {

	/**
	 * The emoticons database
	 */
    private static final Map<String, Emoticon> EMOTICONS = new HashMap<String, Emoticon>();

    /**
     * All emoticons pattern
     */
    private static Pattern emoticonsPattern;

    static {
        // Each constructor call registers itself and recompiles the shared pattern, so this block
        // alone fills the database. A missing image leaves that emoticon with a null icon, but its
        // text is still matched.
        new Emoticon(IconDatabase.getIcon("emoticons/smile.png"), ":)");
        new Emoticon(IconDatabase.getIcon("emoticons/sad.png"), ":(");
        new Emoticon(IconDatabase.getIcon("emoticons/wink.png"), ";)");
        new Emoticon(IconDatabase.getIcon("emoticons/razz.png"), ":P");
        new Emoticon(IconDatabase.getIcon("emoticons/grin.png"), ":D");
        new Emoticon(IconDatabase.getIcon("emoticons/plain.png"), ":|");
        new Emoticon(IconDatabase.getIcon("emoticons/surprise.png"), ":O");
        new Emoticon(IconDatabase.getIcon("emoticons/confused.png"), ":?");
        new Emoticon(IconDatabase.getIcon("emoticons/glasses.png"), "8)");
        new Emoticon(IconDatabase.getIcon("emoticons/eek.png"), "8o");
        new Emoticon(IconDatabase.getIcon("emoticons/cool.png"), "B)");
        new Emoticon(IconDatabase.getIcon("emoticons/smile-big.png"), ":-)");
        new Emoticon(IconDatabase.getIcon("emoticons/crying.png"), ":-(");
        new Emoticon(IconDatabase.getIcon("emoticons/kiss.png"), ":-*");
        new Emoticon(IconDatabase.getIcon("emoticons/angel.png"), "O:-D");
        new Emoticon(IconDatabase.getIcon("emoticons/devilish.png"), ">:-D");
        new Emoticon(IconDatabase.getIcon("emoticons/monkey.png"), ":o)");
        new Emoticon(IconDatabase.getIcon("emoticons/idea.png"), ":idea:");
        new Emoticon(IconDatabase.getIcon("emoticons/important.png"), ":important:");
        new Emoticon(IconDatabase.getIcon("emoticons/help.png"), ":help:");
        new Emoticon(IconDatabase.getIcon("emoticons/error.png"), ":error:");
        new Emoticon(IconDatabase.getIcon("emoticons/warning.png"), ":warning:");
        new Emoticon(IconDatabase.getIcon("emoticons/favorite.png"), ":favorite:");
    }

    /**
     * The icon
     */
    private ImageIcon icon;
    /**
     * The original text
     */
    private String text;

    /**
     * Create an Emoticon
     *
     * @param icon
     *          The icon
     * @param text
     *          The original text or pseudo code
     */
    public Emoticon(ImageIcon icon, String text) {
        this.icon = icon;
        this.text = text;
        // The instance publishes itself in the static map, so any Emoticon built anywhere is
        // recognized by locate. A repeated text replaces the earlier entry.
        EMOTICONS.put(getText(), this);
        // The whole alternation is rebuilt on every registration, so the block above compiles a
        // new pattern 23 times.
        updateEmoticonsPattern();
    }

    /**
     * Retrieve icon
     *
     * @return the icon
     */
    public ImageIcon getIcon() {
        return icon;
    }

    /**
     * Retrieve text
     *
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * Identify emoticons from text.
     * The map return by this method contains every index where emoticons are found.
     * From this index, an emoticon is also returned
     *
     * @param text
     *          The text
     * @return the location map
     */
    public static TreeMap<Integer, Emoticon> locate(String text) {
        TreeMap<Integer, Emoticon> matches = new TreeMap<Integer, Emoticon>();
        // Text rejected by Strings.isEmpty yields an empty map, never null.
        if (!Strings.isEmpty(text)) {
            Matcher matcher = emoticonsPattern.matcher(text);
            // find resumes after the end of each match, so matches never overlap. Alternatives are
            // tried in map order, not by length, so no text should be a prefix of another. For "hi
            // :) :-(" the result is {3=":)", 6=":-("}.
            while (matcher.find()) {
                // The pattern holds only quoted keys, so group() is always a key and this lookup
                // never yields null.
                matches.put(matcher.start(), Emoticon.EMOTICONS.get(matcher.group()));
            }
        }
        return matches;
    }

    /**
     * Update emoticons pattern
     */
    private static void updateEmoticonsPattern() {
        StringBuilder pattern = new StringBuilder();
        for (Iterator<String> it = Emoticon.EMOTICONS.keySet().iterator(); it.hasNext();) {
            String text = it.next();
            // \Q and \E make ")", "?", "|" and "*" match as literal characters, not regex syntax.
            pattern.append("\\Q").append(text).append("\\E");
            if (it.hasNext()) {
                pattern.append("|");
            }
        }
        Emoticon.emoticonsPattern = Pattern.compile(pattern.toString());
    }
}
