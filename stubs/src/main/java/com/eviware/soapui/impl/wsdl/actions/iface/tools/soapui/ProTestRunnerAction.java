// Stand-in for the functional-test platform's test runner launcher: runs the test case given as the
// parameter (or the whole project) in the background and shows its status (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.model.testsuite.TestRunner;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.concurrent.atomic.AtomicInteger;

public class ProTestRunnerAction extends AbstractSoapUIAction<WsdlProject> {
    private final AtomicInteger runCount = new AtomicInteger();

    public ProTestRunnerAction() {
        super("Launch TestRunner", "Runs the tests of this project");
    }

    public int getRunCount() {
        return runCount.get();
    }

    public void perform(WsdlProject project, Object param) {
        TestRunner runner = param instanceof WsdlTestCase
                ? new WsdlTestCaseRunner((WsdlTestCase) param, new StringToObjectMap())
                : new WsdlProjectRunner(project, new StringToObjectMap());
        runCount.incrementAndGet();
        SoapUI.getThreadPool().execute(() -> {
            runner.start(false);
            UISupport.showInfoMessage(runner.getTestRunnable().getName() + ": " + runner.getStatus()
                    + (runner.getReason() == null ? "" : " (" + runner.getReason() + ")"), getName());
        });
    }
}
