// Stand-in for the functional-test platform's Pro test case (no part holds the platform): its report
// script and report parameters, and Pro security tests.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.security.ProSecurityTest;
import com.eviware.soapui.security.SecurityTest;

public class WsdlTestCasePro extends WsdlTestCase {
    private TestPropertyHolder reportParameters;

    public WsdlTestCasePro(WsdlTestSuite testSuite, TestCaseConfig config) {
        super(testSuite, config);
    }

    @Override
    protected SecurityTest createSecurityTest(ModelItemConfig securityTestConfig) {
        return new ProSecurityTest(this, securityTestConfig);
    }

    public String getOnReportScript() {
        return getConfig().getDomNode().getAttribute("onReportScript");
    }

    public void setOnReportScript(String script) {
        getConfig().getDomNode().setAttribute("onReportScript", script);
    }

    public TestPropertyHolder getReportParameters() {
        if (reportParameters == null) {
            reportParameters = ReportParameters.of(this);
        }
        return reportParameters;
    }
}
