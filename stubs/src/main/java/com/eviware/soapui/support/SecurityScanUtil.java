// Stand-in for the functional-test platform's security-scan helper. The scan
// engine is not rebuilt: the names are the scan kinds that the project's own sample projects name.
package com.eviware.soapui.support;

import java.util.Arrays;
import java.util.List;

public class SecurityScanUtil {
    private static final List<String> SCAN_NAMES = Arrays.asList("SQL Injection", "XPath Injection", "Fuzzing Scan");

    public static List<String> getAllSecurityScanNames(boolean includeAll) {
        return SCAN_NAMES;
    }
}
