// Stand-in for the functional-test platform's run context (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

public interface TestRunContext extends PropertyExpansionContext {
    TestRunner getTestRunner();

    TestRunnable getTestRunnable();

    Object getProperty(String testStep, String propertyName);

    String getExecutionId();
}
