package fr.c3t.security;

import java.security.MessageDigest;
import java.util.Base64;

import org.apache.log4j.Logger;

public abstract class SecurityUtil {

    private static Logger logger = Logger.getLogger(SecurityUtil.class);

    /**
     * encrypt a string. Return the encrypted string. Null string is like empty string
     * 
     * @param string can be null
     * @return a not null string
     */
    public static String encrypt(String string) {
        // A null input hashes like the empty string, so match(x, null) and match(x, "") always
        // give the same answer.
        if (string == null) {
            string = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // A SHA-1 digest is 20 bytes, so the Base64 text is always 28 characters ending in one
            // '='.
            return Base64.getEncoder().encodeToString(md.digest(string.getBytes("UTF-8")));
        } catch (Exception e) {
            logger.error("cannot encrypt string ?!");
            return string;
        }
    }

    /**
     * test if the string encrypted with the encrypt method matches the encryptedString
     */
    public static boolean match(String cryptedString, String string) {
        // A null stored value never matches, not even a null input.
        return cryptedString != null && cryptedString.equals(encrypt(string));
    }
}
