/*
 * Runs whatever project, test suite, test case, functional node or test step is selected, and
 * switches the same button between Run and Stop. getTargetModelItem filters the selection through
 * the isRunnable family of checks, and trackRunActionAnalytics reuses those checks to choose which
 * analytics event to send. A message-bus handler enables or disables the button from outside.
 * Subclasses override performAction or the tracking hooks and keep the same runnability rules.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStepInterface;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStepInterface;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.support.StringUtils;
import com.welvitro.functional.actions.toolbar.AbstractToolBarRunAction;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.toolbar.ToolbarStateProvider;
import com.welvitro.ready.ui.toolbar.UpdateToolbarStateMessage;
import com.welvitro.ready.util.ProjectUtils;

import net.engio.mbassy.listener.Handler;

public class RunAction extends AbstractToolBarRunAction<ModelItem> {

    private static final String STOP_LABEL = "Stop";
    private static final String RUN_LABEL = "Run";

    private static final String RUN_DESCRIPTION = "Run the selected project, test suite, test case or test step";
    private static final String STOP_DESCRIPTION = "Stop the current test run";

    public RunAction() {
        super("Run", "Runs the selected Project/Test Suite/Test Case/Test Step", ModelItem.class);
    }

    /**
     * Returns null when the selection is a ToolbarStateProvider that reports running as disabled,
     * or when it passes none of the isRunnable checks; otherwise it returns the selection itself.
     */
    @Override
    public ModelItem getTargetModelItem() {
        if (selectedModelItem instanceof ToolbarStateProvider && !((ToolbarStateProvider) selectedModelItem).isRunActionEnabled()) {
            return null;
        }

        return isRunnable(selectedModelItem) ? selectedModelItem : null;
    }


    /**
     * Branches are tried in order: step, case, suite, then project or functional node, so each
     * target produces at most one event. A disabled step or a test case with a running load or
     * security test matches no branch and sends nothing.
     */
    @Override
    protected void trackRunActionAnalytics(ModelItem target) {
        if (isRunnableTestStep(target)) {
            if (target instanceof HttpTestRequestStepInterface) {
                AbstractHttpRequest httpRequest = ((HttpTestRequestStepInterface) target).getHttpRequest();
                // A REST step also passes the HTTP check above, so it is reported as REST here
                // rather than as plain HTTP. The cast to RestTestRequestStep lets ProjectUtils
                // count matching requests in the project.
                if (target instanceof RestTestRequestStepInterface) {
                    Analytics.trackAction(ReadyApiActions.RUN_TEST_STEP_FROM_TOOLBAR,
                            "GroovyDebugger", "Off",
                            "Type", "REST",
                            "Method", httpRequest.getMethod().name(),
                            "NumberOfAttachments", Integer.toString(httpRequest.getAttachmentCount()),
                            "NumInterfaceMapping", String.valueOf(ProjectUtils.countSameRequestsInProject((RestTestRequestStep) target)));

                } else {
                    Analytics.trackAction(ReadyApiActions.RUN_TEST_STEP_FROM_TOOLBAR,
                            "GroovyDebugger", "Off",
                            "Type", "HTTP",
                            "Method", httpRequest.getMethod().name(),
                            "NumberOfAttachments", Integer.toString(httpRequest.getAttachmentCount()));
                }
            } else if (target instanceof WsdlTestRequestStep) {
                Analytics.trackAction(ReadyApiActions.RUN_TEST_STEP_FROM_TOOLBAR,
                        "GroovyDebugger", "Off",
                        "Type", "SOAP",
                        "NumberOfAttachments", Integer.toString(((WsdlTestRequestStep) target).getHttpRequest().getAttachmentCount()));

            } else {
                Analytics.trackAction(ReadyApiActions.RUN_TEST_STEP_FROM_TOOLBAR,
                        "GroovyDebugger", "Off");
            }
        } else if (isRunnableTestCase(target)) {
            Analytics.trackAction(ReadyApiActions.RUN_TEST_CASE_FROM_TOOLBAR,
                    "GroovyDebugger", "Off");
        } else if (isRunnableTestSuite(target)) {
            // Both Type and RunParallelMode come from the same suite run type name;
            // RunParallelMode is only its capitalized form.
            Analytics.trackAction(ReadyApiActions.RUN_TEST_SUITE_FROM_TOOLBAR,
                    "Type", ((WsdlTestSuite) target).getRunType().name(),
                    "GroovyDebugger", "Off",
                    "RunParallelMode", StringUtils.capitalize(((WsdlTestSuite) target).getRunType().name()));
        } else if (isRunnableProject(target) || isRunnableFunctionalNode(target)) {
            // For a functional node the target is not itself a WsdlProject, so the owning project
            // is looked up through ModelSupport to read its run type.
            Analytics.trackAction(ReadyApiActions.RUN_PROJECT_FROM_TOOLBAR,
                    "GroovyDebugger", "Off",
                    "RunParallelMode", StringUtils.capitalize(((WsdlProject) ModelSupport.getModelItemProject(target)).getRunType().name()));
        }
    }

    /**
     * Any TestStep counts as runnable unless it is disabled, whatever its kind.
     */
    protected boolean isRunnableTestStep(ModelItem target) {
        if (target instanceof TestStep) {
            TestStep testStep = (TestStep) target;
            return !testStep.isDisabled();
        }

        return false;
    }

    /**
     * Even a WsdlTestCase cannot run while the test monitor reports a running load test or
     * security test on it.
     */
    protected boolean isRunnableTestCase(ModelItem target) {
        if (!(target instanceof WsdlTestCase)) {
            return false;
        }

        TestMonitor testMonitor = ApplicationEnvironment.getTestMonitor();
        WsdlTestCase testCase = (WsdlTestCase) target;

        return !testMonitor.hasRunningLoadTest(testCase) && !testMonitor.hasRunningSecurityTest(testCase);
    }

    protected boolean isRunnableTestSuite(ModelItem target) {
        return target instanceof WsdlTestSuite;
    }

    protected boolean isRunnableProject(ModelItem target) {
        return target instanceof WsdlProject;
    }

    /**
     * A functional node is runnable only if its getProject result is a WsdlProject; a null project
     * fails the instanceof check and returns false.
     */
    protected boolean isRunnableFunctionalNode(ModelItem target) {
        if (!(target instanceof FunctionalModelItem)) {
            return false;
        }

        WsdlProject project = ((FunctionalModelItem) target).getProject();
        return isRunnableProject(project);
    }

    /**
     * Type checks come first so the test monitor is consulted only for test cases, and step checks
     * come last; any true result returns at once.
     */
    protected boolean isRunnable(ModelItem target) {
        if (isRunnableProject(target)) {
            return true;
        }

        if (isRunnableFunctionalNode(target)) {
            return true;
        }

        if (isRunnableTestSuite(target)) {
            return true;
        }

        if (isRunnableTestCase(target)) {
            return true;
        }

        return isRunnableTestStep(target);
    }

    /**
     * Paired with setStartLabel: together they change the button's name, icon and description
     * between the stop state and the run state.
     */
    @Override
    protected void setStopLabel() {
        setName(STOP_LABEL);
        setIconPath("/stop_toolbar_icon.svg");
        setDescription(STOP_DESCRIPTION);
    }

    @Override
    protected void setStartLabel() {
        setName(RUN_LABEL);
        setIconPath("/run.svg");
        setDescription(RUN_DESCRIPTION);
    }

    /**
     * Marked as an MBassador listener, so it runs when an UpdateToolbarStateMessage is published.
     * A message with no provider is ignored and the current enabled state stays as it was.
     */
    @Handler
    public void updateToolbarState(UpdateToolbarStateMessage toolbarMessage) {
        ToolbarStateProvider toolbarStateProvider = toolbarMessage.getToolbarStateProvider();
        if (toolbarStateProvider != null) {
            setEnabled(toolbarStateProvider.isRunActionEnabled());
        }
    }
}
