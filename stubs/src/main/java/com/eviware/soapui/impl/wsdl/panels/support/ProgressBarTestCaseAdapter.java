// Stand-in for the functional-test platform's progress of a test case run on a progress bar (no part
// holds the platform): the bar counts the steps run and shows the run's status.
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.support.TestRunListenerAdapter;
import com.eviware.soapui.model.testsuite.TestCaseRunContext;
import com.eviware.soapui.model.testsuite.TestCaseRunner;
import com.eviware.soapui.model.testsuite.TestStepResult;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

public class ProgressBarTestCaseAdapter extends TestRunListenerAdapter {
    private final JProgressBar progressBar;
    private final WsdlTestCase testCase;

    public ProgressBarTestCaseAdapter(JProgressBar progressBar, WsdlTestCase testCase) {
        this.progressBar = progressBar;
        this.testCase = testCase;
        progressBar.setStringPainted(true);
        // A bar of an empty case (maximum 0) would read NaN% until it runs; it reads 0% as the others.
        progressBar.setMaximum(Math.max(1, progressBar.getMaximum()));
        testCase.addTestRunListener(this);
    }

    @Override
    public void beforeRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        SwingUtilities.invokeLater(() -> {
            progressBar.setMaximum(testCase.getTestStepCount());
            progressBar.setValue(0);
            progressBar.setString("Running");
        });
    }

    @Override
    public void afterStep(TestCaseRunner testRunner, TestCaseRunContext runContext, TestStepResult result) {
        SwingUtilities.invokeLater(() -> progressBar.setValue(progressBar.getValue() + 1));
    }

    @Override
    public void afterRun(TestCaseRunner testRunner, TestCaseRunContext runContext) {
        String status = String.valueOf(testRunner.getStatus());
        SwingUtilities.invokeLater(() -> progressBar.setString(status));
    }

    public void release() {
        testCase.removeTestRunListener(this);
    }
}
