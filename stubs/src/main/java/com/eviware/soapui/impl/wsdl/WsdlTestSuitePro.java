// Stand-in for the functional-test platform's Pro test suite (no part holds the platform): Pro test
// cases, its report script and report parameters.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.TestPropertyHolder;

public class WsdlTestSuitePro extends WsdlTestSuite {
    private TestPropertyHolder reportParameters;

    public WsdlTestSuitePro(WsdlProject project, TestSuiteConfig config) {
        super(project, config);
    }

    @Override
    protected WsdlTestCase createTestCase(TestCaseConfig testCaseConfig) {
        return new WsdlTestCasePro(this, testCaseConfig);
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
