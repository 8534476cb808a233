// Stand-in for the functional-test platform's time helpers (no part holds the platform).
package com.eviware.soapui.support;

public class TimeUtils {

    /** The time between two instants in milliseconds as hours:minutes:seconds, e.g. "01:02:03". */
    public static String formatTimeDuration(long start, long end) {
        long seconds = Math.max(0, end - start) / 1000;
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
