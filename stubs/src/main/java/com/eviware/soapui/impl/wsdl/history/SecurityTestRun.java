// Stand-in for the functional-test platform's stored run of a security test: its scan results by
// name (no part holds the platform).
package com.eviware.soapui.impl.wsdl.history;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecurityTestRun {
    private final Map<String, String> statusByScan = new LinkedHashMap<>();

    public Map<String, String> getStatusByScan() {
        return statusByScan;
    }
}
