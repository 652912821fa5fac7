package com.caltevan.probuyticket.zh.util;

/**
 * Text checks.
 */
public class TextUtil {

    /**
     * True for null, blank text, or the text "null" (what org.json gives for a JSON null).
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0 || str.trim().equalsIgnoreCase("null");
    }
}
