// Stand-in for the functional-test platform's provider of the latest and baseline runs of a test
// (no part holds the platform): the runs kept in this session.
package com.eviware.soapui.impl.wsdl.history;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class LatestRunsProvider {
    private final Map<Object, SecurityTestRun> latestRuns = new ConcurrentHashMap<>();
    private final Map<Object, SecurityTestRun> baselineRuns = new ConcurrentHashMap<>();
    private final Map<WsdlTestCase, TestCaseRun> latestTestCaseRuns = new ConcurrentHashMap<>();
    private final Map<WsdlTestCase, TestCaseRun> baselineTestCaseRuns = new ConcurrentHashMap<>();

    public void addRun(Object test, SecurityTestRun run) {
        latestRuns.put(test, run);
    }

    public void setBaselineRun(Object test, SecurityTestRun run) {
        baselineRuns.put(test, run);
    }

    public SecurityTestRun getLatestRun(Object test) {
        return latestRuns.get(test);
    }

    public SecurityTestRun getBaselineRun(Object test) {
        return baselineRuns.get(test);
    }

    public void addRun(WsdlTestCase testCase, TestCaseRun run) {
        latestTestCaseRuns.put(testCase, run);
    }

    public void setBaselineRun(WsdlTestCase testCase, TestCaseRun run) {
        baselineTestCaseRuns.put(testCase, run);
    }

    public TestCaseRun getLatestRun(WsdlTestCase testCase) {
        return latestTestCaseRuns.get(testCase);
    }

    public TestCaseRun getBaselineRun(WsdlTestCase testCase) {
        return baselineTestCaseRuns.get(testCase);
    }
}
