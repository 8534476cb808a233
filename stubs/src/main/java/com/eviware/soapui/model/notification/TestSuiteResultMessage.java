// Stand-in for the functional-test platform's bus message that a test suite run finished.
package com.eviware.soapui.model.notification;

import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestSuite;

import java.util.Date;
import java.util.List;

public class TestSuiteResultMessage {
    private final TestSuite testSuite;
    private final List<TestCaseRunner> results;
    private final Date startDate;

    public TestSuiteResultMessage(TestSuite testSuite, List<TestCaseRunner> results, Date startDate) {
        this.testSuite = testSuite;
        this.results = results;
        this.startDate = startDate;
    }

    public TestSuite getTestSuite() {
        return testSuite;
    }

    public List<TestCaseRunner> getResults() {
        return results;
    }

    public Date getStartDate() {
        return startDate;
    }
}
