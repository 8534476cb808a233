// Stand-in for the functional-test platform's test case runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import java.util.List;

public interface TestCaseRunner extends TestRunner {
    TestCase getTestCase();

    List<TestStepResult> getResults();

    int getResultCount();

    @Override
    TestCaseRunContext getRunContext();

    void gotoStep(int index);

    void gotoStepByName(String stepName);
}
