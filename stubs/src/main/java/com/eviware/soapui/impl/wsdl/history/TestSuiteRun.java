// Stand-in for the functional-test platform's record of one test suite run (no part holds the
// platform): the status of each test case by name.
package com.eviware.soapui.impl.wsdl.history;

import java.util.LinkedHashMap;
import java.util.Map;

public class TestSuiteRun {
    private final Map<String, String> statusByTestCase = new LinkedHashMap<>();

    public Map<String, String> getStatusByTestCase() {
        return statusByTestCase;
    }
}
