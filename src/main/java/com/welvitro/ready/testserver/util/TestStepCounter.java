/*
 * Totals test steps by adding each test case's own step count per suite, with the project-level
 * overload summing the suite-level one over every suite in the project.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;

public class TestStepCounter {
    /**
     * Private so the class only serves its static counting methods.
     */
    private TestStepCounter() {
    }

    /**
     * Sums step counts across all suites; a project without suites or test cases gives 0.
     */
    public static int countTestSteps(Project project) {
        int count = 0;
        for (TestSuite testSuite : project.getTestSuiteList()) {
            count += countTestSteps(testSuite);
        }

        return count;
    }

    /**
     * A suite with no test cases returns 0, which contributes nothing to the project total.
     */
    public static int countTestSteps(TestSuite testSuite) {
        int testSteps = 0;
        for (TestCase testCase : testSuite.getTestCaseList()) {
            testSteps += testCase.getTestStepCount();
        }
        return testSteps;
    }
}
