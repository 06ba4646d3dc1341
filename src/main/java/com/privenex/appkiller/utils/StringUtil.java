/*
 * Finds where two strings first differ and returns the rest of the second string from that point.
 */
package com.privenex.appkiller.utils;

public class StringUtil {

    static int 	    INDEX_NOT_FOUND = -1;
    static String  EMPTY = "";

    public static String difference(String str1, String str2) {
        if (str1 == null) {
            return str2;
        }
        if (str2 == null) {
            return str1;
        }
        int at = StringUtil.indexOfDifference(str1, str2);
        if (at == INDEX_NOT_FOUND) {
            return EMPTY;
        }
        // "abc" vs "abxyz" gives at=2 and returns "xyz"; "abcd" vs "ab" also gives 2, and
        // "ab".substring(2) is "".
        return str2.substring(at);
    }


    public static int indexOfDifference(CharSequence cs1, CharSequence cs2) {
        // The same reference, including both null, means no difference.
        if (cs1 == cs2) {
            return INDEX_NOT_FOUND;
        }
        if (cs1 == null || cs2 == null) {
            return 0;
        }
        int i;
        for (i = 0; i < cs1.length() && i < cs2.length(); ++i) {
            if (cs1.charAt(i) != cs2.charAt(i)) {
                break;
            }
        }
        // When one string is a prefix of the other, i stops at the shorter length: "ab" vs "abc"
        // gives 2.
        if (i < cs2.length() || i < cs1.length()) {
            return i;
        }
        return INDEX_NOT_FOUND;
    }
}
