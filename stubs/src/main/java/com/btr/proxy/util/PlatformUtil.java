/* Stand-in for the platform check of the proxy-vole library, whose com.btr.proxy package no registry serves. */
package com.btr.proxy.util;

public class PlatformUtil {
    public enum Platform {
        WIN, MAC_OS, LINUX, OTHER
    }

    public static Platform getCurrentPlattform() {
        String osName = System.getProperty("os.name", "").toLowerCase();
        if (osName.startsWith("windows")) {
            return Platform.WIN;
        } else if (osName.startsWith("mac")) {
            return Platform.MAC_OS;
        } else if (osName.startsWith("linux")) {
            return Platform.LINUX;
        }
        return Platform.OTHER;
    }
}
