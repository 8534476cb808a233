// Stand-in for the functional-test platform's Pro security test: keeps the security result of each
// step of its last run (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.security.result.SecurityTestStepResult;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProSecurityTest extends SecurityTest {
    private final Map<TestStep, SecurityTestStepResult> stepResults = new LinkedHashMap<>();

    public ProSecurityTest(WsdlTestCase testCase, ModelItemConfig config) {
        super(testCase, config);
    }

    public Map<TestStep, SecurityTestStepResult> getSecurityTestStepResultMap() {
        return stepResults;
    }

    public void putSecurityTestStepResult(TestStep testStep, SecurityTestStepResult result) {
        stepResults.put(testStep, result);
    }
}
