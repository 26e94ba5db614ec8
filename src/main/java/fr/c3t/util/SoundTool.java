package fr.c3t.util;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The goal of this class is to build sound sequences from a word,
 * a phone number, a number or a duration to be played by a voice synthetizer device.
 * The result is a list of URLs of the locale's sound files (and Integer pauses),
 * to be used by a synthetizer or other sound player.
 * Sound files are looked up under the root directory, in
 * language/country/variant sub-directories.
 */
public class SoundTool {

    private static Logger logger = Logger.getLogger(SoundTool.class);

    private static File rootDirectory = null;

    private static String extension = ".wav";

    /**
     * One instance per Locale, created lazily. It is only touched inside getSoundTool, under the
     * class lock, because HashMap does not synchronize itself.
     */
    private static Map localeSoundTools = new HashMap();

    private Locale locale;

    //
    // static methods
    //

    /**
     * Must be set
     */
    public static void setRootDirectory(File rootDirectory) {
        // Until this is called, lookups build files with a null parent, so names resolve against
        // the working directory.
        SoundTool.rootDirectory = rootDirectory;
    }

    public static File getRootDirectory() {
        return SoundTool.rootDirectory;
    }

    public static SoundTool getDefaultSoundTool() {
        return getSoundTool(Locale.getDefault());
    }

    public static SoundTool getSoundTool(Locale locale) {
        // Locking on the class makes the check-then-put atomic, so concurrent callers for one
        // locale get the same instance.
        synchronized (SoundTool.class) {
            SoundTool soundTool = (SoundTool) localeSoundTools.get(locale);
            if (soundTool == null) {
                soundTool = new SoundTool(locale);
                localeSoundTools.put(locale, soundTool);
            }
            return soundTool;
        }
    }

    //
    // Constructors
    //

    private SoundTool(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * Returns a list with URL to sound file for letters and digits
     * For instance, "La" will give "l.wav" "a.wav"
     */
    public List spell(String string) {
        List results = new ArrayList();

        if (string != null) {
            string = string.trim();
            LiteralNumber literalNumber = LiteralNumber.getLiteralNumberSoundInstance(locale);
            // Each digit is spoken on its own, so "42" gives the sounds for 4 then 2. Letters
            // become their lowercase filename, and any other char is dropped.
            for (int i = 0; i < string.length(); i++) {
                char current = string.charAt(i);
                if (Character.isDigit(current)) {
                    try {
                        List list = literalNumber.convertToLiteral(Integer.parseInt("" + current));
                        if (!list.isEmpty()) {
                            results.addAll(list);
                        }
                    }
                    catch (NumberFormatException ignore) {
                    }
                }
                else if (Character.isLetter(Character.toUpperCase(current))) {
                    results.add("" + Character.toLowerCase(current));
                }
                // else bad filename, ignore char
            }
        }

        return localizeFilenames(results);
    }

    /**
     * Returns a list with URL to sounds file for digits (two digits per two
     * digits) for instance.
     */
    public List sayNumber(String number, int groupBy) {
        List results = new ArrayList();

        if (number != null) {
            number = number.trim();
            LiteralNumber literalNumber = LiteralNumber.getLiteralNumberSoundInstance(locale);

            // -1 reads the whole string as one int. Text that is not numeric or does not fit in an
            // int is logged and yields no sounds for the number.
            if (groupBy == -1) {
                try {
                    results.addAll(literalNumber.convertToLiteral(Integer.parseInt(number)));
                }
                catch (NumberFormatException e) {
                    logger.error("cannot parse number " + number + " ?!", e);
                }
            }
            else {
                // The leftover digits form a shorter first group: "1234567" with groupBy 2 gives
                // modulo 1 and the groups "1", "23", "45", "67". groupBy must be -1 or positive,
                // since 0 divides by zero here.
                int modulo = number.length() % groupBy;

                for (int i = 0; i < number.length(); ) {
                    String subNumber;
                    if (i == 0 && modulo != 0) {
                        subNumber = number.substring(i, modulo);
                        i += modulo;
                    }
                    else {
                        subNumber = number.substring(i, i + groupBy);
                        i += groupBy;
                    }

                    // Say each leading zero ('0043' will be said as '0', '0', '43')
                    try {
                        // Stops before the last digit so a group still ends with one spoken
                        // number: "00" gives "0", "0", and "0043" gives "0", "0", "43".
                        for (int j = 0; j < subNumber.length() - 1; j++) {
                            if (subNumber.charAt(j) == '0') {
                                results.addAll(literalNumber.convertToLiteral(0));
                            }
                            else {
                                break;
                            }
                        }

                        results.addAll(literalNumber.convertToLiteral(Integer.parseInt(subNumber)));
                        // add silence
                        if (i < number.length()) {
                            results.add(new Integer(500));
                        }
                    }
                    catch (NumberFormatException e) {
                        logger.error("cannot parse sub number " + subNumber + " of number " + number + " ?!", e);
                    }
                }
            }

        }

        return localizeFilenames(results);
    }

    /**
     * Returns a list of URL for duration
     */
    public List sayDuration(long duration) {
        List results = new ArrayList();

        Duration temp = new Duration(duration);

        LiteralNumber literalNumber = LiteralNumber.getLiteralNumberSoundInstance(locale);

        // Hours
        int part = (int) temp.getHours();
        if (part != 0) {
            // In French the unit words are feminine, so the number must agree ("une heure").
            boolean feminine = false;
            if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                feminine = true;
            }
            results.addAll(literalNumber.convertToLiteral(part, feminine));
            results.add("hour");
        }

        // Minutes
        part = (int) (temp.getMinutes() % 60);
        if (part != 0) {
            boolean feminine = false;
            if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                feminine = true;
            }
            results.addAll(literalNumber.convertToLiteral(part, feminine));
            results.add("minute");
        }

        // Seconds
        part = (int) (temp.getSeconds() % 60);
        if (part != 0) {
            // "and" joins the seconds to a preceding hour or minute part. A zero duration yields
            // an empty list.
            if (temp.getMinutes() != 0 || temp.getHours() != 0) {
                results.add("and");
            }
            boolean feminine = false;
            if (locale.getLanguage().equals(Locale.FRENCH.getLanguage())) {
                feminine = true;
            }
            results.addAll(literalNumber.convertToLiteral(part, feminine));
            results.add("seconds");
        }

        return localizeFilenames(results);
    }

    /**
     * Returns a list of URL for an ordinal, "premier, second, troisième"
     */
    public List sayOrdinal(int number, boolean feminine) {
        LiteralNumber literalNumber = LiteralNumber.getLiteralNumberSoundInstance(locale);
        return localizeFilenames(literalNumber.convertOrdinalToLiteral(number, feminine));
    }

    /**
     * Takes a list of files (String, Number), included in rootDirectory and returns list of
     * existing files.
     * It takes into account language.
     * LiteralNumber may return integers.
     */
    private List localizeFilenames(List filenames) {
        List results = new ArrayList(filenames.size());

        Iterator ii = filenames.iterator();
        while (ii.hasNext()) {
            Object object = ii.next();
            // Non-String entries such as Integer pauses are copied as they are, keeping their
            // place in the sequence.
            if (!(object instanceof String)) {
                // this object is not a string, maybe an Integer for pauses, etc?
                results.add(object);
            }
            else {
                String filename = (String) object;
                // Lookup order is the requested locale's directories, then the default locale's,
                // then the root itself. A name found nowhere is dropped, so the result can be
                // shorter than the input.
                File file = getLocalizedFile(rootDirectory, filename + extension, locale);
                if (file == null) {
                    // Skips a second identical lookup when the locale already is the default.
                    if (!locale.equals(Locale.getDefault())) {
                        file = getLocalizedFile(rootDirectory, filename + extension, Locale.getDefault());
                    }
                    if (file == null) {
                        file = new File(rootDirectory, filename + extension);
                    }
                }
                if (file.exists()) {
                    try {
                        results.add(file.toURL());
                    }
                    catch (MalformedURLException e) {
                        logger.error("cannot convert file " + file + " to URL ?!", e);
                    }
                }
                else {
                    // The file does not exist, ignore it
                }
            }
        }

        return results;
    }

    /**
     * Most specific directory first: for fr_FR_X a name is tried in fr/FR/X, then fr/FR, then fr.
     * Returns null when none of them holds the file.
     */
    private File getLocalizedFile(File rootDirectory, String filename, Locale locale) {
        File file = null;
        // Try language/COUNTRY/variant
        if (locale.getVariant() != null && locale.getVariant().length() != 0) {
            file = new File(rootDirectory, locale.getLanguage() + File.separator +
                            locale.getCountry() + File.separator +
                            locale.getVariant() + File.separator +
                            filename);
        }
        // Also reached when no variant path was built and file is still null.
        if (file == null || !file.exists()) {
            // Try language/COUNTRY
            if (locale.getCountry() != null && locale.getCountry().length() != 0) {
                file = new File(rootDirectory, locale.getLanguage() + File.separator +
                                locale.getCountry() + File.separator +
                                filename);
            }
            if (file == null || !file.exists()) {
                // Try language (and no more)
                if (locale.getLanguage() != null && locale.getLanguage().length() != 0) {
                    file = new File(rootDirectory, locale.getLanguage() + File.separator +
                                    filename);
                }
                if (file == null || !file.exists()) {
                    file = null;
                }
            }
        }

        return (file == null || !file.exists()) ? null : file;
    }
}
