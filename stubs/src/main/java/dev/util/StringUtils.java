/* Stand-in for the utility classes of the commercial licensing library (not served by any registry). */
package dev.util;

public class StringUtils {
    public static boolean noValue(String value) {
        return value == null || value.trim().isEmpty();
    }
}
