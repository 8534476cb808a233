// Stand-in for the functional-test platform's FTP step: transfers a file between its local path and
// an FTP server. No FTP client stands behind this stand-in, so a run fails and says so.
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

public class FTPTestStep extends WsdlTestStep {
    public FTPTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/ftp.png");
    }

    public String getLocalPath() {
        return getConfig().getConfigElement().getAttribute("localPath");
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.setStatus(TestStepResult.TestStepStatus.FAILED);
        result.addMessage("No FTP client is available to this program");
        return result;
    }
}
