// Stand-in for the functional-test platform's security test runner: runs the steps of the security
// test's case between its listeners (no part holds the platform).
package com.eviware.soapui.security;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

public class SecurityTestRunnerImpl extends AbstractTestCaseRunner implements SecurityTestRunner {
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
    protected void internalRun(WsdlTestRunContext context) throws Exception {
        SecurityTestRunContext securityContext = (SecurityTestRunContext) context;
        SoapUI.getTestMonitor().securityTestStarted(this);
        try {
            for (SecurityTestRunListener listener : securityTest.getSecurityTestRunListeners()) {
                listener.beforeRun(this, securityContext);
            }
            super.internalRun(context);
            for (SecurityTestRunListener listener : securityTest.getSecurityTestRunListeners()) {
                listener.afterRun(this, securityContext);
            }
        } finally {
            SoapUI.getTestMonitor().securityTestFinished(this);
        }
    }
}
