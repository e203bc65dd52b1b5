/*
 * Static helpers for random strings and MD5 hex digests. Each random character is drawn uniformly
 * from 62 letters and digits with one shared SecureRandom, and the simple variant is 16 characters
 * long.
 */
package com.torromex.rupee.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public final class SecureHelper {

    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int SIMPLE_STRING_LENGTH = 16;
    private static final SecureRandom random = new SecureRandom();

    private SecureHelper() {
    }

    public static String generateRandomSimpleString() {
        return generateRandomString(SIMPLE_STRING_LENGTH);
    }

    /**
     * Letters and digits only, so the result is safe in form fields.
     */
    public static String generateRandomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) returns 0 to 61, each a valid index into SYMBOLS. A length of 0 gives an
            // empty string.
            builder.append(SYMBOLS.charAt(random.nextInt(SYMBOLS.length())));
        }
        return builder.toString();
    }

    /**
     * Lowercase, zero-padded hex MD5 of the UTF-8 bytes; servers build out_key the same way.
     */
    public static String generateMD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // 0xFF & b turns a signed byte such as -1 into 255, printed as "ff", while 10
                // prints as "0a". The 16-byte digest therefore always gives 32 characters.
                hex.append(String.format("%02x", 0xFF & b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // The Java platform requires both MD5 and UTF-8, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
