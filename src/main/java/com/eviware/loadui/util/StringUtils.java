package com.eviware.loadui.util;

/**
 * Provisional (loadui area), with the members the dashboard calls.
 */
public class StringUtils {
    public static boolean hasContent(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
