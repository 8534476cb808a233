// Stand-in for the functional-test platform's test suite (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.project.Project;

import java.util.List;

public interface TestSuite extends TestPropertyHolder, TestRunnable {
    enum TestSuiteRunType {
        SEQUENTIAL, PARALLEL
    }

    Project getProject();

    boolean isDisabled();

    int getTestCaseCount();

    TestCase getTestCaseAt(int index);

    TestCase getTestCaseByName(String name);

    List<? extends TestCase> getTestCaseList();

    TestSuiteRunType getRunType();

    void addTestSuiteRunListener(TestSuiteRunListener listener);

    void removeTestSuiteRunListener(TestSuiteRunListener listener);
}
