// Stand-in for the functional-test platform's test case (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.List;

public interface TestCase extends TestPropertyHolder, TestRunnable {
    TestSuite getTestSuite();

    TestCaseConfig getConfig();

    boolean isDisabled();

    boolean isForLoadTest();

    int getTestStepCount();

    TestStep getTestStepAt(int index);

    TestStep getTestStepByName(String name);

    int getIndexOfTestStep(TestStep testStep);

    List<TestStep> getTestStepList();

    int getSecurityTestCount();

    TestCaseRunner run(StringToObjectMap properties, boolean async);

    void addTestRunListener(TestRunListener listener);

    void removeTestRunListener(TestRunListener listener);
}
