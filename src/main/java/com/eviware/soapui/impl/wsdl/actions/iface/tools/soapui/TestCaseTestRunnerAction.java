/*
 * Launches the command-line TestRunner for one test case by handing its project and the case
 * itself to the injected runner action. It records an analytics event only when that call actually
 * started a run.
 */
package com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiCoreModule;

@ActionConfiguration( targetType = WsdlTestCase.class )
public class TestCaseTestRunnerAction extends AbstractSoapUIAction<WsdlTestCase> {
    private ProTestRunnerAction testRunnerAction;

    @Inject
    public TestCaseTestRunnerAction(ProTestRunnerAction testRunnerAction) {
        super("Launch TestRunner", "Launch the " + ReadyApiCoreModule.READY_API_NAME + " commandline TestRunner for this TestCase");
        this.testRunnerAction = testRunnerAction;
    }

    @Override
    public void perform(WsdlTestCase target, Object param) {
        // A run is detected by comparing the runner's run count before and after the call, so the
        // event fires only if the count changed.
        int counterBefore = testRunnerAction.getRunCount();
        testRunnerAction.perform(target.getTestSuite().getProject(), target);
        int counterAfter = testRunnerAction.getRunCount();
        if (counterBefore != counterAfter) {
            Analytics.trackAction(ReadyApiActions.RUN_TEST_CASE_FROM_TESTRUNNER, "Runner", "TestCaseRunner");
        }
    }
}
