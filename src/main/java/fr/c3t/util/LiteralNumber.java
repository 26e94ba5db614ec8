package fr.c3t.util;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Converts a number value to a <code>List</code> of corresponding
 * <code>String</code> literal numbers. The <code>List</code> can be built either
 * for a standard (<code>convertToLiteral</code> methods), or ordinal number
 * (<code>convertOrdinalToLiteral</code> methods).<br>
 * This class is thread-safe and implements the singleton pattern : that is, there
 * is only one instance of <code>LiteralNumber</code> per locale in the JVM.
 * <br>
 * The default conversion locale is the JVM default one (as determined by
 * <code>Locale.getDefault()</code>). A resource bundle named after this class
 * (with a <code>Sound</code> suffix for the sound version) must be available
 * for each locale used.
 */
public class LiteralNumber {
    private static Logger logger = Logger.getLogger(LiteralNumber.class);

    private static final String DEFAULT_SEPARATOR_KEY = "defaultSeparator";
    private static final String TEN_UNIT_SEPARATOR_KEY = "tenUnitSeparator";
    private static final String MINUS_KEY = "minus";
    private static final String PLUS_KEY = "plus";
    private static final String NO_ONE_HUNDRED_KEY = "noOneHundred";
    private static final String NO_ONE_THOUSAND_KEY = "noOneThousand";

    private static final String LITERALS_MATCH = "literals[";
    private static final String ORDINALS_MATCH = "ordinals[";
    private static final String EXCEPTIONS_MATCH = "exceptions[";
    private static final String ORDINAL_EXCEPTIONS_MATCH = "ordinalExceptions[";
    private static final String FEMININE_EXCEPTIONS_MATCH = "feminineConversions[";

    /**
     * Both caches are keyed by Locale and are read and written only while holding the
     * LiteralNumber class lock.
     */
    private static Map literalNumbers = new HashMap(); // LiteralNumber objects
    private static Map literalNumberSounds = new HashMap(); // LiteralNumberSound objects

    private Map literals = new HashMap(); // Integer, String
    private Map feminineConversions = new HashMap(); // String, String
    private Map exceptions = new HashMap(); // Integer, List of Strings or Integers
    private Map ordinals = new HashMap(); // Integer, String
    private Map ordinalExceptions = new HashMap(); // Integer, String

    private String defaultSeparator = " ";
    private String tenUnitSeparator = "";
    private boolean noOneHundred;
    private boolean noOneThousand;
    private boolean soundVersion;

    /**
     * Loads every table from the bundle for the locale. The six plain keys read after the loop are
     * required, because ResourceBundle.getString throws MissingResourceException when a key is
     * absent, so construction fails for that locale.
     */
    private LiteralNumber(Locale locale, boolean soundVersion)
    {
        this.soundVersion = soundVersion;

        // The sound variant reads a separate bundle whose base name carries the Sound suffix.
        ResourceBundle bundle = ResourceBundle.getBundle( getClass().getName() +
                (soundVersion? "Sound": ""), locale);

        for (Enumeration enumeration = bundle.getKeys(); enumeration.hasMoreElements();)
        {
            String key = (String)enumeration.nextElement();
            String value;
            int number;

            // Indexed keys have the form prefix[N], where N is the text between the prefix and the
            // first ']'. A non-numeric N is logged and that entry is skipped.
            if (key.startsWith(LITERALS_MATCH))
            {
                try
                {
                    number = Integer.parseInt(key.substring(LITERALS_MATCH.length(), key.indexOf(']')));
                    value = removeQuotes(bundle.getString(key));
                    // Empty values are not stored, so that number falls through to the exceptions
                    // table or to decomposition.
                    if (value != null && value.length() != 0)
                        literals.put(new Integer(number), value);
                }
                catch(NumberFormatException nfe)
                {
                    logger.error("cannot parse literals key " + key + " for locale " + locale + " ?!", nfe);
                }
            }
            else if (key.startsWith(ORDINALS_MATCH))
            {
                try
                {
                    number = Integer.parseInt(key.substring(ORDINALS_MATCH.length(), key.indexOf(']')));
                    value = removeQuotes(bundle.getString(key));
                    if (value != null && value.length() != 0)
                        ordinals.put(new Integer(number), value);
                }
                catch(NumberFormatException nfe)
                {
                    logger.error("cannot parse ordinals key " + key + " for locale " + locale + " ?!", nfe);
                }
            }
            else if (key.startsWith(EXCEPTIONS_MATCH))
            {
                try
                {
                    number = Integer.parseInt(key.substring(EXCEPTIONS_MATCH.length(), key.indexOf(']')));
                }
                catch(NumberFormatException nfe)
                {
                    logger.error("cannot parse exceptions key " + key + " for locale " + locale + " ?!", nfe);
                    // Unlike the literals entries, a bad index here skips the whole entry before
                    // its value is read.
                    continue;
                }

                List result = new ArrayList();

                // An exception value is a comma-separated list. Elements that parse as integers
                // are kept as Integers and converted recursively by decompose; the rest are words
                // with their quotes stripped. Quoting a number, as '10', therefore keeps it as
                // literal text.
                for (Iterator iter = Strings.parseList(bundle.getString(key), ",").iterator(); iter.hasNext();)
                {
                    String element = ((String)iter.next()).trim();
                    try
                    {
                        int elementInt = Integer.parseInt(element);
                        result.add(new Integer(elementInt));
                    }
                    catch(NumberFormatException nfe)
                    {
                        result.add(removeQuotes(element));
                    }
                }

                // An empty list is not stored, which leaves the number to the tens-and-units
                // split.
                if (result.size() != 0)
                    exceptions.put(new Integer(number), result);
            }
            else if (key.startsWith(FEMININE_EXCEPTIONS_MATCH))
            {
                // Feminine keys are kept as text and matched against the last output word, not
                // parsed as numbers.
                String digit = key.substring(FEMININE_EXCEPTIONS_MATCH.length(), key.indexOf(']'));
                feminineConversions.put(digit, removeQuotes(bundle.getString(key)));
            }
            else if (key.startsWith(ORDINAL_EXCEPTIONS_MATCH))
            {
                try
                {
                    number = Integer.parseInt(key.substring(ORDINAL_EXCEPTIONS_MATCH.length(), key.indexOf(']')));
                    ordinalExceptions.put(new Integer(number), removeQuotes(bundle.getString(key)));
                }
                catch(NumberFormatException nfe)
                {
                    logger.error("cannot parse ordinals key " + key + " for locale " + locale + " ?!", nfe);
                }
            }
        }

        // Plus and minus share the literals map under String keys, beside the Integer number keys.
        literals.put(PLUS_KEY, bundle.getString(PLUS_KEY));
        literals.put(MINUS_KEY, bundle.getString(MINUS_KEY));

        defaultSeparator = bundle.getString(DEFAULT_SEPARATOR_KEY);
        tenUnitSeparator = bundle.getString(TEN_UNIT_SEPARATOR_KEY);

        String value = bundle.getString(NO_ONE_HUNDRED_KEY);
        // Only the exact, case-sensitive text true sets the flag; any other value leaves it false.
        if (value != null)
            noOneHundred = value.equals(Boolean.TRUE.toString());

        value = bundle.getString(NO_ONE_THOUSAND_KEY);
        if (value != null)
            noOneThousand = value.equals(Boolean.TRUE.toString());
    }

    /** Returns the instance of <code>LiteralNumber</code> used by
     * this class (for the default locale). */
    public static LiteralNumber getLiteralNumberInstance()
    {
        return getLiteralNumberInstance(Locale.getDefault());
    }

    /** Returns the instance of <code>LiteralNumber</code> used by
     * this class for the specified locale. */
    public static LiteralNumber getLiteralNumberInstance(Locale locale)
    {
        // Lookup and creation share the class lock, so each locale gets exactly one instance per
        // variant.
        synchronized (LiteralNumber.class)
        {
            LiteralNumber instance = (LiteralNumber)literalNumbers.get(locale);
            if (instance == null)
            {
                instance = new LiteralNumber(locale, false);
                literalNumbers.put(locale, instance);
            }
            return instance;
        }
    }

    /** Returns the instance of <code>LiteralNumber</code> used by
     * this class (for the default locale). The returned
     * <code>LiteralNumber</code> instance builds a sound version of each number
     * (i.e. each number is separated from another one by a space etc.). */
    public static LiteralNumber getLiteralNumberSoundInstance()
    {
        return getLiteralNumberSoundInstance(Locale.getDefault());
    }

    /** Returns the instance of <code>LiteralNumber</code> used by
     * this class for the specified locale. The returned <code>LiteralNumber</code>
     * instance builds a sound version of each number (i.e. each number is
     * separated from another one by a space etc.). */
    public static LiteralNumber getLiteralNumberSoundInstance(Locale locale)
    {
        synchronized (LiteralNumber.class)
        {
            LiteralNumber instance = (LiteralNumber)literalNumberSounds.get(locale);
            if (instance == null)
            {
                instance = new LiteralNumber(locale, true);
                literalNumberSounds.put(locale, instance);
            }
            return instance;
        }
    }

    /** Converts the specified number to a literal string version. */
    public String convertToLiteralString(int number)
    {
        // Separators are already list elements, so the plain version joins with nothing, while the
        // sound version puts a space between every element.
        return Strings.listToString(convertToLiteral(number), soundVersion? " ": "");
    }

    /** Converts the specified number to a literal string version ; if the feminine
     * parameter is <tt>true</tt>, the last word is replaced by its feminine
     * conversion when the resource bundle defines one. */
    public String convertToLiteralString(int number, boolean feminine)
    {
        return Strings.listToString(convertToLiteral(number, feminine), soundVersion? " ": "");
    }

    /** Converts the specified number to a <tt>List</tt> object
     * holding its literal version. */
    public List convertToLiteral(int number)
    {
        List result = new ArrayList();

        // Zero is looked up directly. If the bundle has no literals[0], the list holds a single
        // null.
        if (number == 0)
            result.add(literals.get(new Integer(number)));
        else
        {
           if (number < 0)
           {
                Object minus = literals.get(MINUS_KEY);
                if (minus != null)
                {
                    result.add(minus.toString());
                    // An empty defaultSeparator adds no element, so the words end up joined
                    // directly.
                    if (defaultSeparator != null && defaultSeparator.length() != 0)
                        result.add(defaultSeparator);
                }
                number = -number;
           }
           decompose(number, result);
        }
        return result;
    }

    /** Like <code>convertToLiteral(int)</code>; if the feminine parameter is
     * <tt>true</tt>, the last element is replaced by its feminine conversion
     * when the resource bundle defines one. */
    public List convertToLiteral(int number, boolean feminine)
    {
        List result = convertToLiteral(number);

        // Only the last element is swapped, matched by its exact text. A word with no feminine
        // form stays as it is.
        if (feminine && result.size() != 0)
        {
            String last = (String)result.get(result.size() - 1);
            Object falteredValue = feminineConversions.get(last);
            if (falteredValue != null)
            {
                result.remove(result.size() - 1);
                result.add(falteredValue);
            }
        }
        return result;
    }

    /** Converts the specified number to a literal ordinal string version. */
    public String convertOrdinalToLiteralString(int number)
    {
        return Strings.listToString(convertOrdinalToLiteral(number), soundVersion? " ": "");
    }

    /** Converts the specified number to a literal ordinal string version ; if the feminine
     * parameter is <tt>true</tt>, the last word is replaced by its feminine
     * conversion when the resource bundle defines one. */
    public String convertOrdinalToLiteralString(int number, boolean feminine)
    {
        return Strings.listToString(convertOrdinalToLiteral(number, feminine), soundVersion? " ": "");
    }

    /** Converts the specified number to a <tt>List</tt> object
     * holding its literal ordinal version; if the number is zero, the method
     * returns an empty <tt>List</tt> object. */
    public List convertOrdinalToLiteral(int number)
    {
        if (number != 0)
        {
            // An ordinal exception replaces the whole conversion with a single element.
            Object exception = ordinalExceptions.get(new Integer(number));
            if (exception != null)
            {
                List result = new ArrayList();
                result.add(exception);
                return result;
            }

            List result = convertToLiteral(number);
            if (result.size() != 0)
            {
                // The last word is mapped back to the number it is the literal of, and
                // ordinals[that number] replaces it. If 21 splits into the words for 20 and 1, the
                // last word is the literal for 1, so ordinals[1] is used. A last word matching no
                // literal, such as text from an exception list, stays unchanged.
                Integer lastValue = getDigit((String)result.get(result.size() - 1));
                Object falteredValue = ordinals.get(lastValue);

                if (falteredValue != null)
                {
                    result.remove(result.size() - 1);
                    result.add(falteredValue);
                }
            }

            return result;
        }
        return new ArrayList();
    }

    /** Like <code>convertOrdinalToLiteral(int)</code>; if the feminine parameter is
     * <tt>true</tt>, the last element is replaced by its feminine conversion
     * when the resource bundle defines one. */
    public List convertOrdinalToLiteral(int number, boolean feminine)
    {
        List result = convertOrdinalToLiteral(number);

        if (feminine && result.size() != 0)
        {
            String last = (String)result.get(result.size() - 1);
            Object falteredValue = feminineConversions.get(last);
            if (falteredValue != null)
            {
                result.remove(result.size() - 1);
                result.add(falteredValue);
            }
        }
        return result;
    }

    /**
     * Appends the words for a positive number to list. Scale words come from literals[1000],
     * literals[1000000] and literals[1000000000].
     */
    private void decompose(int number, List list)
    {
        if (number >= 1000)
        {
            // Walks the scales 1000000000, 1000000 and 1000, dividing by 1000 until the scale
            // reaches 1. For 1234567 it emits the words for 1, the million word, the words for 234
            // and the thousand word, then falls through with 567. At the billion scale i is at
            // most 2, since an int tops out at 2147483647.
            for (int tmpValue = 1000000000, precision = 1000; tmpValue > 1; tmpValue /= precision)
            {
                int i = number / tmpValue;
                if (i != 0)
                {
                    // noOneThousand drops the leading one only for exactly one thousand; one
                    // million still gets its one.
                    if (!noOneThousand || tmpValue != 1000 || i != 1)
                    {
                        decompose(i, list);
                        if (defaultSeparator != null && defaultSeparator.length() != 0)
                            list.add(defaultSeparator);
                    }
                    list.add(literals.get(new Integer(tmpValue)));
                    number -= i * tmpValue;
                    // Returning here keeps a trailing separator out of round numbers such as 5000.
                    if (number == 0)
                        return;

                    if (defaultSeparator != null && defaultSeparator.length() != 0)
                        list.add(defaultSeparator);
                }
            }
        }

        // From here on number is below 1000, so i ranges from 1 to 9.
        if (number >= 100)
        {
            int i = number / 100;
            if (i != 0)
            {
                if (!noOneHundred || i != 1)
                {
                    decompose(i, list);
                    if (defaultSeparator != null && defaultSeparator.length() != 0)
                        list.add(defaultSeparator);
                }

                list.add(literals.get(new Integer(100)));
                number -= i * 100;
                if (number == 0)
                    return;

                if (defaultSeparator != null && defaultSeparator.length() != 0)
                    list.add(defaultSeparator);
            }
        }

        // A direct literal wins, then an exception entry, then a split into tens and units. For
        // example, 47 with neither becomes decompose(40), tenUnitSeparator, decompose(7).
        Object object = literals.get(new Integer(number));
        if (object != null)
            list.add(object);
        else
        {
            object = exceptions.get(new Integer(number));
            if (object == null)
            {
                int i = number - number % 10;
                // A single digit with neither a literal nor an exception adds nothing.
                if (i != 0)
                {
                    decompose(i, list);
                    if (tenUnitSeparator != null && tenUnitSeparator.length() != 0)
                        list.add(tenUnitSeparator);
                    number -= i;
                    decompose(number, list);
                 }
            }
            else if (object instanceof String)
                list.add(object);
            else if (object instanceof List)
            {
                // Exception items are appended in order with no separator between them, so any
                // spacing must be written into the list itself.
                for (Iterator iter = ((List)object).iterator(); iter.hasNext();)
                {
                    object = iter.next();
                    if (object instanceof String)
                        list.add(object);
                    else if (object instanceof Integer)
                        decompose(((Integer)object).intValue(), list);
                }
            }
        }
    }

    /**
     * Trims, then drops every single and double quote anywhere in the text, so an apostrophe
     * inside a word is lost too.
     */
    private String removeQuotes(String s)
    {
        s = s.trim();

        StringBuffer result = new StringBuffer(s.length());

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if (ch != '\"' && ch != '\'')
                result.append(ch);
        }
        return result.toString();
    }

    /**
     * Reverse lookup of a word in literals by linear scan. If several numbers share a word,
     * whichever the HashMap yields first wins. Returns null when the word is not a literal.
     */
    private Integer getDigit(String s)
    {
        for (Iterator iter = literals.entrySet().iterator(); iter.hasNext();)
        {
            Map.Entry entry = (Map.Entry)iter.next();
            if (s.equals(entry.getValue()))
                return (Integer)entry.getKey();
        }
        return null;
    }
}
