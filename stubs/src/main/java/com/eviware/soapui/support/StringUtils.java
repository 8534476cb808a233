// Stand-in for the functional-test platform's string helpers (no part holds the platform).
// Provisional copy for the database area: only the members it calls.
package com.eviware.soapui.support;

public class StringUtils {
    public static boolean isNullOrEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
