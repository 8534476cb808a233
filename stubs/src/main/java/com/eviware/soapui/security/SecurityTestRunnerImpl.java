// Stand-in for the functional-test platform's security test runner: runs the security test's case
// and reports its status (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.impl.wsdl.support.AbstractTestRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public class SecurityTestRunnerImpl extends AbstractTestRunner<WsdlTestCase, SecurityTestRunContext> implements SecurityTestRunner {
    private final SecurityTest securityTest;

    public SecurityTestRunnerImpl(SecurityTest securityTest, StringToObjectMap properties) {
        super(securityTest.getTestCase(), new SecurityTestRunContext(securityTest, properties));
        this.securityTest = securityTest;
    }

    public SecurityTest getSecurityTest() {
        return securityTest;
    }

    public boolean shouldSaveMetrics() {
        return true;
    }

    @Override
    protected void internalRun(SecurityTestRunContext context) {
        for (SecurityTestRunListener listener : securityTest.getSecurityTestRunListeners()) {
            listener.beforeRun(this, context);
        }
        WsdlTestCaseRunner runner = new WsdlTestCaseRunner(securityTest.getTestCase(), context.getProperties());
        runner.start(false);
        if (runner.getStatus() == Status.FAILED) {
            fail(runner.getReason());
        }
        for (SecurityTestRunListener listener : securityTest.getSecurityTestRunListeners()) {
            listener.afterRun(this, context);
        }
    }
}
