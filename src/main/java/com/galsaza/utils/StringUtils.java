package com.galsaza.utils;

/**
 * Small string helpers.
 */
public class StringUtils {

    public static boolean isEmpty(String text) {
        // Only null and "" count as empty; whitespace does not.
        return text == null || text.length() == 0;
    }

    /** The speaker's SSID encoding (see {@link SsidUtils}); "" for null. */
    public static String encode(String text) {
        return SsidUtils.encode(text);
    }
}
