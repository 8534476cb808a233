// Stand-in for the functional-test platform's step that waits until a file exists, up to its timeout
// in milliseconds (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.io.File;

public class FileWaitTestStep extends WsdlTestStep {
    public FileWaitTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/file_wait.png");
    }

    public String getFileName() {
        return getConfig().getConfigElement().getAttribute("fileName");
    }

    public long getTimeout() {
        String timeout = getConfig().getConfigElement().getAttribute("timeout");
        return timeout.isEmpty() ? 10000 : Long.parseLong(timeout);
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        File file = new File(PathUtils.expandPath(getFileName(), this, testRunContext));
        long end = System.currentTimeMillis() + getTimeout();
        try {
            while (!file.exists() && System.currentTimeMillis() < end && testRunner.isRunning()) {
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        result.setStatus(file.exists() ? TestStepResult.TestStepStatus.OK : TestStepResult.TestStepStatus.FAILED);
        if (!file.exists()) {
            result.addMessage("File " + file + " did not appear");
        }
        result.stopTimer();
        return result;
    }
}
