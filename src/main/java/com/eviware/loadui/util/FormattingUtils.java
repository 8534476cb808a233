package com.eviware.loadui.util;

/**
 * The members that the dashboard calls.
 */
public class FormattingUtils {
    /**
     * A time in milliseconds in its shortest form: "850 ms", "12.5 s", "3:05" (minutes) or "1:02:05" (hours).
     */
    public static String formatTimeShortMs(long millis) {
        if (millis < 1000) {
            return millis + " ms";
        }
        if (millis < 60_000) {
            return String.format("%.1f s", millis / 1000.0);
        }
        long seconds = millis / 1000;
        if (seconds < 3600) {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
