// Stand-in for the functional-test platform's comparison of two runs of a test (no part holds the
// platform): the scans whose status differs.
package com.eviware.soapui.tools.history;

import com.eviware.soapui.impl.wsdl.history.ProjectRun;
import com.eviware.soapui.impl.wsdl.history.SecurityTestRun;
import com.eviware.soapui.impl.wsdl.history.TestCaseRun;
import com.eviware.soapui.impl.wsdl.history.TestSuiteRun;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class TestRunDiffTool {
    /** One line per scan whose status in the current run differs from the base run. */
    public List<String> produceDiff(Object test, SecurityTestRun currentRun, SecurityTestRun baseRun) {
        List<String> diffs = new ArrayList<>();
        if (currentRun == null) {
            return diffs;
        }
        currentRun.getStatusByScan().forEach((scan, status) -> {
            String baseStatus = baseRun.getStatusByScan().get(scan);
            if (!Objects.equals(status, baseStatus)) {
                diffs.add(scan + ": " + baseStatus + " -> " + status);
            }
        });
        return diffs;
    }

    /** One line per step whose status in the current run differs from the baseline run. */
    public List<String> produceDiff(TestCaseRun currentRun, TestCaseRun baseRun) {
        return currentRun == null || baseRun == null ? new ArrayList<>() : diff(currentRun.getStatusByStep(), baseRun.getStatusByStep());
    }

    /** One line per test case whose status in the current run differs from the baseline run. */
    public List<String> produceDiff(TestSuiteRun currentRun, TestSuiteRun baseRun) {
        return currentRun == null || baseRun == null ? new ArrayList<>() : diff(currentRun.getStatusByTestCase(), baseRun.getStatusByTestCase());
    }

    /** One line per test suite whose status in the current run differs from the baseline run. */
    public List<String> produceDiff(ProjectRun currentRun, ProjectRun baseRun) {
        return currentRun == null || baseRun == null ? new ArrayList<>() : diff(currentRun.getStatusByTestSuite(), baseRun.getStatusByTestSuite());
    }

    private List<String> diff(Map<String, String> current, Map<String, String> base) {
        List<String> diffs = new ArrayList<>();
        current.forEach((name, status) -> {
            if (!Objects.equals(status, base.get(name))) {
                diffs.add(name + ": " + base.get(name) + " -> " + status);
            }
        });
        return diffs;
    }
}
