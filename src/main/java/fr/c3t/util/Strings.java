package fr.c3t.util;

import com.Ostermiller.util.CSVParse;
import com.Ostermiller.util.ExcelCSVParser;

import fr.c3t.io.FileUtil;
import fr.c3t.io.StreamUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.log4j.Logger;

/**
 * Strings utilities method.
 */

public class Strings {
    /** Logger for this class */
    private static Logger logger = Logger.getLogger(Strings.class);

    /**
     * Shared by htmlEncode and htmlDecode, so each entity decodes back to the character it
     * encodes.
     */
    private static final String HTML_AMPERSAND = "&amp;";
    private static final String HTML_GREATER_THAN = "&gt;";
    private static final String HTML_LESS_THAN = "&lt;";
    private static final String HTML_QUOTE = "&quot;";

    /**
     * A CSV line handler.
     */
    public interface CSVLineHandler {
        /**
         * Handles a new CSV line.
         * @param line a line
         * @param lineNumber line number
         * @return <code>true</code> to continue, false to abort parsing
         * @throws Exception error
         */
        public boolean newLine(String[] line, int lineNumber) throws Exception;
    }

    /**
     * Pattern for tags without attributes, i.e., it matches "&lt;b&gt;" and "&lt;/a&gt;"
     * but not "&lt;a href=...&gt;"
     */
    public static final Pattern TAGS_PATTERN = Pattern.compile("<[\\w/]+>");

    /** Matched the <code>&lt;html ...&gt;</code> tag */
    public static final Pattern HTML_TAG_PATTERN = Pattern.compile("(?i)<html[^<>]*>");
    /** Matched the <code>&lt;body ...&gt;</code> tag */
    public static final Pattern BODY_TAG_PATTERN = Pattern.compile("(?i)<body[^<>]*>");

    /** Matches the body */
    public static final Pattern BODY_FINDER_PATTERN = Pattern.compile("(?is)<body[^<>]*>(.*)</body>");

   
    // Constructors
    // ------------
    private Strings() {
    }

    // Public methods
    // ------------

    /**
     * Constructs a String Map from a string, with specified delimeter.
     * @param string a String with delimitors, for instance {@code key1=value1;key2=value2}
     * @param delimiter a Strings, for instance {@code ;}
     */
    public static Map<String, String> stringToMap(String string, String delimiter) {
        // LinkedHashMap keeps keys in input order. Each char of delimiter separates, and empty
        // tokens are skipped. For example, "a=1;b;c=;d=x=y" with ";" gives a="1", b=null, c="",
        // d="x=y", since only the first '=' splits. A repeated key keeps its first position with
        // the last value.
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (!isEmpty(string)) {
            StringTokenizer tokenizer = new StringTokenizer(string, delimiter);
            while (tokenizer.hasMoreTokens()) {
                String keyAndValue = tokenizer.nextToken();
                int index = keyAndValue.indexOf('=');
                if (index != -1) {
                    String key = keyAndValue.substring(0, index);
                    String value = "";
                    if (index + 1 < keyAndValue.length()) {
                        value = keyAndValue.substring(index + 1);
                    }
                    map.put(key.trim(), value.trim());
                }
                else {
                    map.put(keyAndValue.trim(), null);
                }
            }
        }
        return map;
    }

    /**
     * Constructs a String from a map, with specified delimeter.
     * @param map a Map
     * @param delimiter a String, for instance {@code ;}
     * @return for instance {@code key1=value1;key2=value2}, beware that this is not perfect
     * because a key or a values could contain a delimiter
     */
    public static String mapToString(Map<?, ?> map, String delimiter) {
        if (map == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // Keys must be non-null. A null value writes the bare key, which stringToMap reads
            // back as null. Every entry, the last included, is followed by the delimiter.
            result.append(entry.getKey().toString());
            if (entry.getValue() != null) {
                result.append('=');
                result.append(entry.getValue().toString());
            }
            result.append(delimiter);
        }
        return result.toString();
    }

    /**
     * Replaces a text between 2 markers (in given order).
     *
     * @param original original string
     * @param after text after which to replace
     * @param toInsert inserted text
     * @param before text before which to replace
     */
    public static String replaceBetween(String original, String after, String toInsert, String before) {
        if (original == null ||
            after == null ||
            toInsert == null ||
            before == null) {
            return null;
        }
        // The before marker is searched only after the end of the after marker, and both markers
        // stay in place: ("<a>x</a>", "<a>", "y", "</a>") gives "<a>y</a>". Only the first pair is
        // replaced. If either marker is missing, the original comes back unchanged.
        int indexAfter = original.indexOf(after);
        if (indexAfter != -1) {
            indexAfter += after.length();
            int indexBefore = original.indexOf(before, indexAfter);
            if (indexBefore != -1) {
                String begin = original.substring(0, indexAfter);
                String end = original.substring(indexBefore);
                original = begin + toInsert + end;
            }
        }
        return original;
    }

    /**
     * Removes a text taggued between 2 markers (in a row).
     *
     * @param source source
     * @param startMarker start marker
     * @param endMarker end marker
     */
    public static String parseAndRemove(String source, String startMarker, String endMarker) {
        if (source == null || source.length() == 0 ||
            startMarker == null || startMarker.length() == 0 ||
            endMarker == null || endMarker.length() == 0) {
            return source;
        }
        // Markers are removed together with their content, and they do not nest. "a[x]b[y" with
        // "[" and "]" gives "ab[y", and "[a[b]c]" gives "c]". An unclosed start marker and
        // everything after it are kept.
        StringBuilder result = new StringBuilder(source.length());
        int offset = 0;
        while (true) {
            int startIndex = source.indexOf(startMarker, offset);
            if (startIndex == -1) {
                // No more start marker
                break;
            }
            int endIndex = source.indexOf(endMarker, startIndex + startMarker.length());
            if (endIndex == -1) {
                // No more end marker
                break;
            }
            result.append(source.substring(offset, startIndex));
            offset = endIndex + endMarker.length();
        }
        if (offset < source.length()) {
            result.append(source.substring(offset));
        }
        return result.toString();
    }

    /**
     * Returns a list from a string which tokens are separated by
     * separators specified.
     */
    public static List<String> parseList(String string, String separators) {
        return parseCollection(string, separators, new ArrayList<String>());
    }

    /**
     * Returns a string list from a string which tokens are separated by
     * separators specified, and adds as well a range of numbers.
     * <br>{@code "1, 4-6, 3"} returns {@code {"1", "4", "5", "6", "3"}}
     */
    public static List<String> parseRangeList(String string, String separators) {
        List<String> list = new LinkedList<String>();
        if (!isEmpty(string) && separators != null) {
            StringTokenizer tokeniser = new StringTokenizer(string, separators);
            while (tokeniser.hasMoreTokens()) {
                String token = tokeniser.nextToken();
                int index = token.indexOf('-');
                // Range ?
                if (index > 0) {
                    int min = Integer.parseInt(token.substring(0, index).trim());
                    int max = Integer.parseInt(token.substring(index + 1).trim());
                    for (int i = min; i <= max; i++) {
                        list.add(String.valueOf(i));
                    }
                }
                else {
                    list.add(token.trim());
                }
            }
        }
        return list;
    }

    /**
     * Generic method that takes a {@link Collection} type (for instance
     * {@link java.util.List} or {@link java.util.Set}) and adds to it the tokens contained
     * in the specified string.
     *
     * @param <T> the collection type
     * @param string the string to tokenize
     * @param separators the token separators
     * @param collection the collection the tokens are added to
     * @return the Collection
     */
    public static <T extends Collection<String>>T parseCollection(String string, String separators, T collection) {
        if (!isEmpty(string) && separators != null) {
            // Consecutive separators yield no empty tokens. A null or empty string adds nothing to
            // the collection.
            StringTokenizer stringTokeniser = new StringTokenizer(string, separators);
            while (stringTokeniser.hasMoreTokens()) {
                String aToken = stringTokeniser.nextToken();
                collection.add(aToken);
            }
        }
        return collection;
    }

    /**
     * Parses a CSV file.
     * @param file a CSV File
     * @param fieldDelimiter a separator char
     * @param fieldEnclosure an enclosure char (<code>' '</code> to keep the parser's default).
     *   Note that if the enclosure char is <code>'"'</code>, <br>
     *   <code>This is "a "" test";</code> will be parsed as <br>
     *   <code>This is a " test;</code>
     * @param handler a {@link CSVLineHandler}
     */
    public static void parseCSV(final File file, char fieldDelimiter,
                                char fieldEnclosure, CSVLineHandler handler) throws IOException, Exception {
        parseCSV(file, fieldDelimiter, fieldEnclosure, handler, false);
    }

    /**
     * Parses a CSV file.
     * @param file a CSV File
     * @param fieldDelimiter a separator char
     * @param fieldEnclosure an enclosure char (<code>' '</code> to keep the parser's default).
     *   Note that if the enclosure char is <code>'"'</code>, <br>
     *   <code>This is "a "" test";</code> will be parsed as <br>
     *   <code>This is a " test;</code>
     * @param handler a {@link CSVLineHandler}
     * @param ignoreFirstLine if <code>true</code>, first line will be ignored by {@link CSVLineHandler#newLine(String[], int)}
     */
    public static void parseCSV(final File file, char fieldDelimiter,
                                char fieldEnclosure, CSVLineHandler handler,
                                boolean ignoreFirstLine) throws IOException, Exception {
        if (file == null) {
            return;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = FileUtil.createBufferedReader(file);
            CSVParse csvParse = new ExcelCSVParser(bufferedReader, fieldDelimiter);
            if (fieldEnclosure != ' ') {
                csvParse.changeQuote(fieldEnclosure);
            }
            String[] line;
            while ((line = csvParse.getLine()) != null) {
                if (!ignoreFirstLine || csvParse.getLastLineNumber() > 1) {
                    // A false return stops reading. Exceptions from the handler propagate, and the
                    // reader is still closed in the finally block.
                    if (!handler.newLine(line, csvParse.getLastLineNumber())) {
                        break;
                    }
                }
            }
        }
        finally {
            StreamUtil.close(bufferedReader);
        }
    }

    /**
     * Parses a string to find strings separated by specified field separator.<br>
     * If the value delimitor is not blank, only the delimited values are returned,
     * for instance, using char separator ',' and value delimitor '"':
     * <code>"aaa","bbb"</code> will give <code>{"aaa", "bbb"}</code>.
     * <br>An exception will be raised if a separator is found inside a delimited value.
     * <br>If the value delimitor is blank (' '), values are only split on the separator.
     * @param record a non null (nor blank) String
     * @param fieldSeparator char used as a separator
     * @param valueDelimitor char used as any value delimitor or blank ' ' char if values are not delimited
     * @return a list of Strings, one per value
     * @throws Exception if bad ordering of delimitors
     */
    public static List<String> parseList(String record, char fieldSeparator,
                                         char valueDelimitor) throws Exception {
        if (isEmpty(record)) {
            throw new IllegalArgumentException("record is null or empty");
        }

        // With delimiter ' ' every separator ends a field, so "a,,b," gives "a", "", "b", "". With
        // a delimiter only quoted text is kept: "aaa",x,"bbb" gives "aaa" and "bbb", and x is
        // dropped. A value still open at the end is dropped too.
        char[] buffer = record.toCharArray();
        List<String> list = new ArrayList<String>();
        int index = 0;
        boolean value = false;
        int begin = index;
        for (; index < buffer.length; index++) {
            // is it a separator (between two field values or out of delimitor)
            if (buffer[index] == fieldSeparator) {
                // is the separator considered as the only delimitor
                if (valueDelimitor == ' ') {
                    if (index >= begin) {
                        list.add(new String(buffer, begin, index - begin));
                    }
                }
                else if (value) {
                    // you're not supposed to be here ...
                    //
                    // It happens when the separator is found while a
                    // delimited value is not closed
                    //
                    String error = "Unexpected end of value : delimitor " +
                            valueDelimitor + " waiting at position " + index +
                            " in " + record;
                    logger.error(error);
                    throw new Exception(error);
                }
                begin = index + 1;
            }
            // else
            // if a specific delimitor is expected for values
            else if (valueDelimitor != ' '
                    // and current char is a delimitor
                    && buffer[index] == valueDelimitor
                    // and the delimitor is not escaped by a backslash
                    // (the backslash itself is kept in the value)
                    && (index < 1 || buffer[index-1] != '\\')
                    ) {
                // is the value already started (that means ending delimitor found)
                if (value) {
                    if (index >= begin) {
                        list.add(new String(buffer, begin, index - begin));
                        // end of value
                        value = false;
                    }
                }
                else {
                    // beginning of value
                    value = true;
                    begin = index + 1;
                }
            }
        }

        // without delimitor, the last value ends with the string
        if (valueDelimitor == ' ' && index >= begin) {
            list.add(new String(buffer, begin, index - begin));
        }
        return list;
    }

    /**
     * Concatenate members delimited by separator.
     */
    public static String listToString(List<?> list, String separator) {
        return collectionToString(list, separator);
    }

    /**
     * Concatenate members delimited by separator.
     */
    public static String collectionToString(Collection<?> collection, String separator) {
        return collectionToString(collection, separator, -1);
    }

    /**
     * Concatenate members delimited by separator.
     * <p>
     * <code>maxLength</code> allows the maximum size of the result String to
     * be not exceeded.
     * <ul>
     *  <li>{@code maxLength=-1} then maximum size will be ignored and total of elements returned in the String</li>
     *  <li>{@code maxLength=n (n > 3)} then a longer string will shrink to n - 3 and add '...' at the end.</li>
     *  <li>{@code maxLength &lt;= 3} then a longer string will shrink to n (without adding ...)</li>
     * </ul>
     *
     * @param collection the members, may be <code>null</code>
     * @param separator the separator, <code>", "</code> if <code>null</code>
     * @param maxLength maximum string length allowed, see above
     */
    public static String collectionToString(Collection<?> collection, String separator, int maxLength) {
        StringBuilder result = new StringBuilder();
        // A null collection gives "".
        if (collection != null) {
            if (separator == null) {
                separator = ", ";
            }
            Iterator<?> it = collection.iterator();
            // Appending stops once the result exceeds maxLength, so a large collection is not
            // fully joined. For example, ["alpha", "beta", "gamma"] with ", " and 10 stops at
            // "alpha, beta, " (13 chars) and returns "alpha, ..." (7 chars plus "...").
            do {
                if (!it.hasNext()) {
                    break;
                }
                result.append(it.next());
                if (it.hasNext()) {
                    result.append(separator);
                }
            }
            while (maxLength == -1 || result.length() <= maxLength);
        }
        // maxLength must be -1 or at least 0. With 0 the result is "".
        if (maxLength != -1 && result.length() > maxLength) {
            if (maxLength > 3) {
                return result.substring(0, maxLength - 3) + "...";
            }
            return result.substring(0, maxLength);
        }
        return result.toString();
    }

    /**
     * Remove all occurrences of white space char ' ' or '&nbsp;' from string
     * @param string String
     * @return String without white spaces, or original string if string is empty
     */
    public static String removeSpaces(String string) {
        if (!isEmpty(string)) {
            char[] chars = string.toCharArray();
            StringBuilder result = new StringBuilder(2);
            for (int i = 0; i < chars.length; i++) {
                // Only the space and the no-break space are removed. Tabs and line breaks are
                // kept.
                if (chars[i] != ' ' && chars[i] != '\u00A0') {
                    result.append(chars[i]);
                }
            }
            string = result.toString();
        }
        return string;
    }

    /**
     * Replaces html reserved characters with HTML entities<br>
     * '&lt;' will be replaced by &amp;lt;, etc
     */
    public static String htmlEncode(String htmlCode) {
        // Blank input, not only empty input, returns "", so whitespace-only text is lost.
        if (htmlCode == null || htmlCode.trim().length() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder(htmlCode.length());
        for (int i = 0; i < htmlCode.length(); i++) {
            switch (htmlCode.charAt(i)) {
                // '\n' becomes "<BR>", which htmlDecode does not turn back into a newline.
                // Apostrophes pass through unchanged.
                case '\n':
                    result.append("<BR>");
                    break;
                case '"':
                    result.append(HTML_QUOTE);
                    break;
                case '&':
                    result.append(HTML_AMPERSAND);
                    break;
                case '<':
                    result.append(HTML_LESS_THAN);
                    break;
                case '>':
                    result.append(HTML_GREATER_THAN);
                    break;
                default:
                    result.append(htmlCode.charAt(i));
                    break;
            }
        }
        return result.toString();
    }

    /**
     * Replaces back HTML entities with reserved characters<br>
     * &amp;lt; will be replaced by '&lt;'
     */
    public static String htmlDecode(String htmlCode) {
        if (htmlCode == null || htmlCode.length() == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder(htmlCode.length());
        for (int i = 0; i < htmlCode.length(); i++) {
            char currentChar = htmlCode.charAt(i);
            // HTML entity begins with '&'
            if (currentChar == '&') {
                // One pass only, so "&amp;lt;" decodes to "&lt;", not "<". Unknown entities such
                // as "&nbsp;" are copied as they are.
                if (htmlCode.startsWith(HTML_AMPERSAND, i)) {
                    result.append('&');
                    // Minus one because the loop's i++ steps over the last char: "&amp;" advances
                    // i by 4, then by 1.
                    i += HTML_AMPERSAND.length() - 1;
                }
                else if (htmlCode.startsWith(HTML_GREATER_THAN, i)) {
                    result.append('>');
                    i += HTML_GREATER_THAN.length() - 1;
                }
                else if (htmlCode.startsWith(HTML_LESS_THAN, i)) {
                    result.append('<');
                    i += HTML_LESS_THAN.length() - 1;
                }
                else if (htmlCode.startsWith(HTML_QUOTE, i)) {
                    result.append('"');
                    i += HTML_QUOTE.length() - 1;
                }
                else {
                    // Not encoded entity, then leave it with other character
                    result.append(currentChar);
                }
            }
            else {
                result.append(currentChar);
            }
        }
        return result.toString();
    }

    /**
     * Checks if the String contains some HTML tags
     */
    public static boolean containsHtml(String string) {
        // TAGS_PATTERN matches only tags without attributes, so text whose only tag is "<a
        // href=...>" counts as plain.
        return !isEmpty(string) && TAGS_PATTERN.matcher(string).find();
    }

    /**
     * Wraps URLs found in plain text in HTML links
     */
    public static String encodeHrefLink(String plainTextUrl) {
        String regex = "(?i)\\b((?:https?://|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?\u00ab\u00bb\u0093\u0094\u0091\u0092]))";
        Pattern patt = Pattern.compile(regex);
        Matcher matcher = patt.matcher(plainTextUrl);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String url = htmlEncode(matcher.group(1));
            // The URL is HTML-encoded for both the href and the link text. quoteReplacement stops
            // '$' and '\' in it from being read as group references. Text outside URLs is not
            // encoded.
            matcher.appendReplacement(result, Matcher.quoteReplacement("<a href=\"" + url + "\">" + url + "</a>"));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * Keeps text if containing html or convert it to html
     */
    public static String toHtmlPage(String body) {
        if (body == null) {
            body = "";
        }
        // Convert plain text to HTML
        if (!containsHtml(body)) {
            body = htmlEncode(body);
        }
        StringBuilder stringBuilder = new StringBuilder(body);
        // Both tag checks run on the unwrapped body. Body is wrapped before html, so the result
        // nests as "<html><body>...</body></html>".
        if (!BODY_TAG_PATTERN.matcher(body).find()) {
            stringBuilder.insert(0, "<body>").append("</body>");
        }
        if (!HTML_TAG_PATTERN.matcher(body).find()) {
            stringBuilder.insert(0, "<html>").append("</html>");
        }
        return stringBuilder.toString();
    }

    public static String extractBody(String htmlPage) {
        if (htmlPage != null) {
            Matcher matcher = BODY_FINDER_PATTERN.matcher(htmlPage);
            // The match is greedy with DOTALL, so it runs from the first <body> to the last
            // </body>, across lines. Without a match the input comes back unchanged.
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return htmlPage;
    }

    /**
     * Extract all numeric characters from 'in'.
     * This will also extract the first minus sign it finds,
     * and the first decimal separator (of the default locale).
     * @param in the string to extract from
     * @return the extracted string, or null if empty
     */
    public static String extractNumber(String in) {
        // Rule out the obvious..
        if (in == null) {
            return null;
        }

        StringBuffer result = new StringBuffer();

        boolean seenDot = false;
        boolean seenMinus = false;
        boolean seenNumber = false;

        // Get the symbol for the correct locale
        DecimalFormatSymbols dfs = new DecimalFormatSymbols();
        // The separator comes from the default locale, so "1,5" gives "1,5" under a French default
        // but "15" under an English one.
        char decimalSeparator = dfs.getDecimalSeparator();

        // Loop through entire string
        int i;
        char c;

        for (i = 0; i < in.length(); i++) {
            c = in.charAt(i);

            // Is it the decimal point?
            if (c == decimalSeparator) {
                // Did we see a decimal point already, and if not,
                // have we seen a number yet?
                if (!seenDot) {
                    seenDot = true;
                    // A separator before any digit gets a leading zero: ".5" gives "0.5" when the
                    // separator is '.'.
                    if (!seenNumber) {
                        result.append('0');
                    }
                    result.append(decimalSeparator);
                }
            }
            else if (c == '-') {
                // Only the first '-' is kept, wherever it appears: "ab-12" gives "-12".
                if (!seenMinus) {
                    seenMinus = true;
                    result.append('-');
                }
            }
            else if (c == '0' || (c >= '1' && c <= '9')) {
                seenNumber = true;
                result.append(c);
            }

        }

        // Finally, if we've got a trailing decimal point, remove it.
        int length = result.length();
        // A trailing separator is dropped: "12." gives "12", and "." alone gives "0".
        if ((length > 0) && (result.charAt(length - 1) == decimalSeparator)) {
            result.deleteCharAt(length - 1);
        }

        // Return result, or null if empty.
        return (result.length() == 0 ? null : result.toString());
    }

    /**
     * Changes 1st char of s to upper case
     */
    public static String ensureLeadingCapitalLetter(String string) {
        if (!isEmpty(string)) {
            if (Character.isLowerCase(string.charAt(0))) {
                return Character.toUpperCase(string.charAt(0)) + string.substring(1);
            }
        }
        return string;
    }

    /**
     * Changes 1st char of s to lower case
     */
    public static String ensureLeadingSmallLetter(String string) {
        if (!isEmpty(string)) {
            if (Character.isUpperCase(string.charAt(0))) {
                return Character.toLowerCase(string.charAt(0)) + string.substring(1);
            }
        }
        return string;
    }

    /**
     * Returns true if string is null or has 0 length
     */
    public static boolean isEmpty(String string) {
        return (string == null || string.length() == 0);
    }

    /**
     * Compares 2 strings for equality.
     * <br>If string1 or string2 is null, comparison will return <code>true</code> only
     * if both strings are null and will return <code>false</code> if only 1
     * string is null.
     */
    public static boolean equals(String string1, String string2) {
        return (string1 != null ? string1.equals(string2) : string2 == null);
    }

    public static String createSafeFilename(String filename) {
        // filename must be non-null. The platform's path and name separators are replaced along
        // with the fixed set below. Other characters, such as '.', are kept.
        filename = filename.replace(File.pathSeparatorChar, '_');
        filename = filename.replace(File.separatorChar, '_');
        filename = filename.replace('*', '_');
        filename = filename.replace(' ', '_');
        filename = filename.replace('(', '_');
        filename = filename.replace(')', '_');
        filename = filename.replace('\'', '_');
        filename = filename.replace('|', '_');
        filename = filename.replace('\"', '_');
        filename = filename.replace(';', '_');
        filename = filename.replace(':', '_');
        filename = filename.replace('>', '_');
        filename = filename.replace('<', '_');
        filename = filename.replace('[', '_');
        filename = filename.replace(']', '_');
        filename = filename.replace('&', '_');
        filename = filename.replace('#', '_');
        filename = filename.replace('@', '_');
        filename = filename.replace('$', '_');
        filename = filename.replace('%', '_');
        filename = filename.replace('^', '_');
        return filename;
    }

    /**
     * Keeps the first lines of the text while their total word count does not
     * exceed maxWordCount (the first line is always kept)
     */
    public static String summarize(String incoming, int maxWordCount) {
        StringBuilder stringBuilder = new StringBuilder();
        String[] lines = incoming.split("\n");
        int length = 0;
        for (String line : lines) {
            // Words are counted by single spaces, so "a  b" counts 3 and a line of only spaces
            // counts 0.
            int wordCount = line.split(" ").length;
            // length == 0 keeps the first line whatever its size. Later lines are also kept while
            // the kept lines so far count zero words. With maxWordCount 5 and lines of 3, 2 and 1
            // words, the first two are kept (5 words) and the third is dropped. Each kept line
            // ends with "\n".
            if (length == 0 || length + wordCount <= maxWordCount) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
                length += wordCount;
            } else {
                // Exits loop
                break;
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Get a string, optimizing (if possible) for a given expected value.
     * That is, if the input string is equal to expected, return the interned expected; otherwise, return the input string
     * unchanged.
     *
     * @param string - The string we want to intern ... or is something else.
     * @param expected - The string we would prefer to get.
     * @return The interned expected if the provided string matches, otherwise the input string.
     */
    public static String getInterned(String string, String expected) {
        // Returns the interned expected when equal, so callers share one canonical instance. A
        // null expected never matches.
        return ((expected != null) &&
                expected.equals(string) ? expected.intern() : string);
    }

    /**
     * Returns the first match of a regular expression in content
     * @param content a file content
     * @param pattern a regex
     * @return if no match was found, <code>""</code>, otherwise if pattern has no
     *  groups, group(), or if pattern has a group, group(1)
     */
    public static String extractRegularExpression(String content, String pattern) {
        Matcher matcher = Pattern.compile(pattern).matcher(content);
        if (matcher.find()) {
            if (matcher.groupCount() == 0) {
                return matcher.group();
            }
            // group(1) is null when that group took no part in the match.
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Outputs a human readable length (in octets)
     */
    public static String formatLength(long length) {
        StringBuilder string = new StringBuilder();
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        numberFormat.setMaximumFractionDigits(2);
        // Units are decimal (1000, not 1024), and the exact count is always appended. 1500 gives
        // "1.5 Ko (1500 octets)" under an English default locale. Below 1000 the count appears
        // twice, as in "999 octets (999 octets)".
        if (length >= 1000000) {
            string.append(numberFormat.format(length / 1000000f)).append(" Mo");
        } else if (length >= 1000) {
            string.append(numberFormat.format(length / 1000f)).append(" Ko");
        } else {
            string.append(length).append(" octets");
        }
        string.append(" (").append(length).append(" octets)");
        return string.toString();
    }

    public static boolean containsIgnoreCase(List<String> strings, String test) {
        boolean result = false;
        // Validate.notEmpty throws IllegalArgumentException for a null or empty list. A null test
        // matches a null element, since StringUtils.equalsIgnoreCase treats two nulls as equal.
        Validate.notEmpty(strings);
        for (String string : strings) {
            if (StringUtils.equalsIgnoreCase(string, test)) {
                result = true;
                break;
            }
        }
        return result;
    }
    
}
