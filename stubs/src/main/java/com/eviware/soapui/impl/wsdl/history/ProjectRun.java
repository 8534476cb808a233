// Stand-in for the functional-test platform's record of one project run (no part holds the
// platform): the status of each test suite by name.
package com.eviware.soapui.impl.wsdl.history;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectRun {
    private final Map<String, String> statusByTestSuite = new LinkedHashMap<>();

    public Map<String, String> getStatusByTestSuite() {
        return statusByTestSuite;
    }
}
