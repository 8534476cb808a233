// Stand-in for the functional-test platform's provider of the latest and baseline runs of a test
// (no part holds the platform): the runs kept in this session.
package com.eviware.soapui.impl.wsdl.history;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.google.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Singleton
public class LatestRunsProvider {
    private final Map<Object, SecurityTestRun> latestRuns = new ConcurrentHashMap<>();
    private final Map<Object, SecurityTestRun> baselineRuns = new ConcurrentHashMap<>();
    private final Map<Object, Object> latestTestRuns = new ConcurrentHashMap<>();
    private final Map<Object, Object> baselineTestRuns = new ConcurrentHashMap<>();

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
        latestTestRuns.put(testCase, run);
    }

    public void setBaselineRun(WsdlTestCase testCase, TestCaseRun run) {
        baselineTestRuns.put(testCase, run);
    }

    public TestCaseRun getLatestRun(WsdlTestCase testCase) {
        return (TestCaseRun) latestTestRuns.get(testCase);
    }

    public TestCaseRun getBaselineRun(WsdlTestCase testCase) {
        return (TestCaseRun) baselineTestRuns.get(testCase);
    }

    public void addRun(WsdlTestSuite testSuite, TestSuiteRun run) {
        latestTestRuns.put(testSuite, run);
    }

    public void setBaselineRun(WsdlTestSuite testSuite, TestSuiteRun run) {
        baselineTestRuns.put(testSuite, run);
    }

    public TestSuiteRun getLatestRun(WsdlTestSuite testSuite) {
        return (TestSuiteRun) latestTestRuns.get(testSuite);
    }

    public TestSuiteRun getBaselineRun(WsdlTestSuite testSuite) {
        return (TestSuiteRun) baselineTestRuns.get(testSuite);
    }

    public void addRun(WsdlProject project, ProjectRun run) {
        latestTestRuns.put(project, run);
    }

    public void setBaselineRun(WsdlProject project, ProjectRun run) {
        baselineTestRuns.put(project, run);
    }

    public ProjectRun getLatestRun(WsdlProject project) {
        return (ProjectRun) latestTestRuns.get(project);
    }

    public ProjectRun getBaselineRun(WsdlProject project) {
        return (ProjectRun) baselineTestRuns.get(project);
    }
}
