// Stand-in for the functional-test platform's plug-in version (no part holds the platform).
// Only the members that AnalyticsInitializer calls.
package com.eviware.soapui.plugins;

/**
 * A dotted version such as "3.1.0"; parts that are missing or not numbers count as 0.
 */
public class Version {
    private final int majorVersion;

    private Version(int majorVersion) {
        this.majorVersion = majorVersion;
    }

    public static Version fromString(String version) {
        String major = version == null ? "" : version.trim().split("[.\\-]")[0];
        try {
            return new Version(Integer.parseInt(major));
        } catch (NumberFormatException e) {
            return new Version(0);
        }
    }

    public int getMajorVersion() {
        return majorVersion;
    }
}
