// Stand-in for the functional-test platform's record of one test case run (no part holds the
// platform): the status of each step by name.
package com.eviware.soapui.impl.wsdl.history;

import java.util.LinkedHashMap;
import java.util.Map;

public class TestCaseRun {
    private final Map<String, String> statusByStep = new LinkedHashMap<>();

    public Map<String, String> getStatusByStep() {
        return statusByStep;
    }
}
