// Stand-in for the functional-test platform's test case run context (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface TestCaseRunContext extends TestRunContext {
    TestStep getCurrentStep();

    int getCurrentStepIndex();

    TestCase getTestCase();

    @Override
    TestCaseRunner getTestRunner();
}
