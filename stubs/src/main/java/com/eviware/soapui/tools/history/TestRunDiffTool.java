// Stand-in for the functional-test platform's comparison of two runs of a test (no part holds the
// platform): the scans whose status differs.
package com.eviware.soapui.tools.history;

import com.eviware.soapui.impl.wsdl.history.SecurityTestRun;
import com.eviware.soapui.impl.wsdl.history.TestCaseRun;

import java.util.ArrayList;
import java.util.List;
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
        List<String> diffs = new ArrayList<>();
        if (currentRun == null || baseRun == null) {
            return diffs;
        }
        currentRun.getStatusByStep().forEach((step, status) -> {
            String baseStatus = baseRun.getStatusByStep().get(step);
            if (!Objects.equals(status, baseStatus)) {
                diffs.add(step + ": " + baseStatus + " -> " + status);
            }
        });
        return diffs;
    }
}
