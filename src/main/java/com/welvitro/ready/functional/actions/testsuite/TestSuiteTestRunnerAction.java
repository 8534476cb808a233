/*
 * Launches the command-line TestRunner for a test suite by delegating to an injected
 * ProTestRunnerAction, passing the suite's project and the suite itself. It reads the delegate's
 * run count before and after that call. It tracks an analytics event only when the two counts
 * differ.
 */
package com.welvitro.ready.functional.actions.testsuite;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.ProTestRunnerAction;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.ready.core.module.ModuleType;

@ActionConfiguration(targetType = WsdlTestSuite.class)
public class TestSuiteTestRunnerAction extends AbstractSoapUIAction<WsdlTestSuite> {

    /**
     * Injected through the constructor and shared for every perform call; its getRunCount is the
     * counter compared in perform.
     */
    private ProTestRunnerAction testRunnerAction;

    @Inject
    public TestSuiteTestRunnerAction(ProTestRunnerAction testRunnerAction) {
        // The description embeds ModuleType.SOAPUI_NG through string concatenation, so it shows
        // that constant's toString form.
        super("Launch TestRunner", "Launch the " + ModuleType.SOAPUI_NG + " command line TestRunner for this TestSuite");
        this.testRunnerAction = testRunnerAction;
    }

    @Override
    public void perform(WsdlTestSuite target, Object param) {
        // Comparing the counts is the only signal used to decide whether to track. For example, 3
        // before and 4 after records the event, while 3 before and 3 after records nothing.
        int counterBefore = testRunnerAction.getRunCount();

        testRunnerAction.perform(target.getProject(), target);

        int counterAfter = testRunnerAction.getRunCount();

        if (counterBefore != counterAfter) {
            // The final attribute is the project's run type enum name, capitalized with
            // StringUtils and stored under the RunParallelMode key.
            Analytics.trackAction(ReadyApiActions.RUN_TEST_SUITE_FROM_TESTRUNNER, "Runner", "TestSuiteRunner", "RunParallelMode", StringUtils.capitalize(target.getProject().getRunType().name()));
        }
    }
}
