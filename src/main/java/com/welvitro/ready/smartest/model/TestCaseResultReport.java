/*
 * Captures a test case run as the case name plus one step report per result the runner returned,
 * kept in the runner's order.
 */
package com.welvitro.ready.smartest.model;

import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO representing test case execution result
 */
public class TestCaseResultReport {
    private final String testCaseName;
    private final List<TestStepResultReport> testStepResultReports;

    public TestCaseResultReport(TestCaseRunner runner) {
        testCaseName = runner.getTestCase().getName();
        testStepResultReports = new ArrayList<>();

        // The raw double cast lets getResults be looped as TestStepResult; an element of any other
        // type would throw ClassCastException here.
        for (TestStepResult result : (List<TestStepResult>) (List) runner.getResults()) {
            testStepResultReports.add(new TestStepResultReport(result));
        }
    }

    public String getTestCaseName() {
        return testCaseName;
    }

    public List<TestStepResultReport> getTestStepResultReports() {
        return testStepResultReports;
    }
}
