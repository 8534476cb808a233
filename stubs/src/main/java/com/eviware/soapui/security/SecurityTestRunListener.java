// Stand-in for the functional-test platform's security test run listener (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;
import com.eviware.soapui.security.result.SecurityTestStepResult;

public interface SecurityTestRunListener {
    void beforeRun(TestCaseRunner testRunner, SecurityTestRunContext runContext);

    void afterRun(TestCaseRunner testRunner, SecurityTestRunContext runContext);

    default void beforeStep(TestCaseRunner testRunner, SecurityTestRunContext runContext, TestStepResult testStepResult) {
    }

    default void afterStep(TestCaseRunner testRunner, SecurityTestRunContext runContext, SecurityTestStepResult result) {
    }
}
