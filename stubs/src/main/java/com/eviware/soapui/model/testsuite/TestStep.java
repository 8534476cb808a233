// Stand-in for the functional-test platform's test step (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;

public interface TestStep extends TestPropertyHolder, ModelItem {
    TestCase getTestCase();

    String getLabel();

    boolean isDisabled();

    void prepare(TestCaseRunner testRunner, TestCaseRunContext testRunContext) throws Exception;

    TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext);

    void finish(TestCaseRunner testRunner, TestCaseRunContext testRunContext);
}
