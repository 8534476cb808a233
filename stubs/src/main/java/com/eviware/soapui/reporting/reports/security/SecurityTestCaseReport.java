// Stand-in for the functional-test platform's security test report source (no part holds the platform).
package com.eviware.soapui.reporting.reports.security;

import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.security.ProSecurityTest;

public class SecurityTestCaseReport extends ModelItemReport {
    private final ProSecurityTest securityTest;

    public SecurityTestCaseReport(ProSecurityTest securityTest) {
        super(securityTest.getTestCase());
        this.securityTest = securityTest;
    }

    public ProSecurityTest getSecurityTest() {
        return securityTest;
    }
}
