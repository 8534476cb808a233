// Stand-in for the functional-test platform's step that creates a file in a folder and waits until
// something removes it, up to its timeout in milliseconds (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.support.PathUtils;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import java.io.File;
import java.nio.file.Files;

public class CreateAndWaitForRemoveFileTestStep extends WsdlTestStep {
    public CreateAndWaitForRemoveFileTestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/file_wait.png");
    }

    public String getFolderPath() {
        return getConfig().getConfigElement().getAttribute("folderPath");
    }

    public TestStepResult run(TestCaseRunner testRunner, TestCaseRunContext testRunContext) {
        WsdlTestStepResult result = new WsdlTestStepResult(this);
        result.startTimer();
        String timeout = getConfig().getConfigElement().getAttribute("timeout");
        long end = System.currentTimeMillis() + (timeout.isEmpty() ? 10000 : Long.parseLong(timeout));
        try {
            File file = new File(PathUtils.expandPath(getFolderPath(), this, testRunContext), getName() + ".flag");
            Files.write(file.toPath(), new byte[0]);
            while (file.exists() && System.currentTimeMillis() < end && testRunner.isRunning()) {
                Thread.sleep(50);
            }
            result.setStatus(file.exists() ? TestStepResult.TestStepStatus.FAILED : TestStepResult.TestStepStatus.OK);
            if (file.exists()) {
                result.addMessage("File " + file + " was not removed");
            }
        } catch (Exception e) {
            result.setError(e);
        }
        result.stopTimer();
        return result;
    }
}
