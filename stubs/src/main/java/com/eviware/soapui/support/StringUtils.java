// Stand-in for the functional-test platform's string helpers (no part holds the platform).
package com.eviware.soapui.support;

public class StringUtils {
    public static final String NEWLINE = System.getProperty("line.separator");

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNullOrEmpty(java.util.Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean hasContent(String str) {
        return str != null && str.trim().length() > 0;
    }

    public static boolean isNotBlank(String str) {
        return hasContent(str);
    }

    public static boolean isEmpty(String str) {
        return isNullOrEmpty(str);
    }

    public static boolean sameText(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String capitalize(String str) {
        if (isNullOrEmpty(str)) {
            return str;
        }
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    public static String truncate(String str, int length) {
        return str == null || str.length() <= length ? str : str.substring(0, length);
    }

    public static String maybePlural(String word, int count) {
        return count == 1 ? word : word + "s";
    }

    public static String removeSingleAndDoubleQuotes(String str) {
        return str == null ? null : str.replace("\"", "").replace("'", "");
    }
}
