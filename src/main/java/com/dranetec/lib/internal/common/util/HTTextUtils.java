/*
 * Null-tolerant text helpers that work on any CharSequence, such as a String or a StringBuilder.
 */
package com.dranetec.lib.internal.common.util;

public class HTTextUtils {

    /**
     * True for null or zero-length text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Null-safe comparison of the two texts' characters.
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b)
            return true;
        // Differing lengths return false before any toString copy; a String and a StringBuilder
        // with the same characters are equal.
        if (a == null || b == null || a.length() != b.length())
            return false;
        return a.toString().equals(b.toString());
    }

    /**
     * Length without leading and trailing characters at or below a space.
     */
    public static int getTrimmedLength(CharSequence text) {
        int start = 0;
        int end = text.length();
        // Text must not be null; "  ab \n" gives 2, and all-blank text gives 0.
        while (start < end && text.charAt(start) <= ' ')
            start++;
        while (end > start && text.charAt(end - 1) <= ' ')
            end--;
        return end - start;
    }
}
