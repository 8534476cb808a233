/*
 * Wraps a shared test runner action for load test items and registers itself as that runner's
 * helper, so the runner can ask it for the names of a test's statistics groups. Handlers for test
 * start and stop notifications switch a flag off and on. isEnabled combines that flag with the
 * base enabled state, so the action is disabled while a test runs. perform marks that a test
 * runner was launched before delegating to the wrapped action.
 */
package com.eviware.loadui.ui.actions.loaduitest;

import com.eviware.loadui.api.events.notify.test.TestStartedNotification;
import com.eviware.loadui.api.events.notify.test.TestStoppedNotification;
import com.eviware.loadui.api.statistics.model.ChartGroup;
import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.LoadUITestRunnerAction;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.LoadUITestRunnerActionHelper;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.google.inject.Inject;
import com.welvitro.load.LoadUITest;
import com.welvitro.load.impl.LoadUITestUtils;
import com.welvitro.ready.core.event.ReadyApiEventHandler;

import java.util.ArrayList;
import java.util.List;

import net.engio.mbassy.listener.Handler;

@ReadyApiEventHandler
public class LoadUITestRunnerActionEx extends AbstractSoapUIAction<LoadTestModelItem> implements LoadUITestRunnerActionHelper {

    private static final MessageSupport messages = MessageSupport.getMessages(LoadUITestRunnerActionEx.class);

    private final LoadUITestRunnerAction testRunnerAction;
    private LoadUITestUtils loadUITestUtils;
    /**
     * Starts true, so the action is usable until a start notification arrives.
     */
    private boolean actionEnabled = true;

    @Inject
    public LoadUITestRunnerActionEx(LoadUITestRunnerAction testRunnerAction, LoadUITestUtils loadUITestUtils) {
        super(messages.get("LoadUITestRunnerActionEx.Title"), messages.get("LoadUITestRunnerActionEx.Description"));
        this.testRunnerAction = testRunnerAction;
        this.loadUITestUtils = loadUITestUtils;
        // Hands this instance to the runner action class through a static setter, so the runner
        // can call getLoadTestStatistics back.
        LoadUITestRunnerAction.setHelper(this);
    }

    @Override
    public void perform( LoadTestModelItem target, Object param )
    {
        SoapUI.setLaunchedTestRunner(true);
        // The param argument is dropped; the wrapped runner always receives an empty string.
        testRunnerAction.perform(target, "");
    }

    @Override
    public List<String> getLoadTestStatistics(LoadTestModelItem modelItem)
    {
        LoadUITest loadUITest = loadUITestUtils.asLoadUITest(modelItem);

        List<String> groups = new ArrayList<String>();
        for( ChartGroup group : loadUITest.getLoadTestFacade().getStatisticsPage().getChildren() )
        {
            // Keeps a group only if it has at least one child, a non-empty label, and the type
            // "Graph" or "Table"; an empty Graph group, or a labelled group of any other type, is
            // skipped. Labels are returned in the order of the statistics page's children.
            if( group.getChildCount() > 0 && !StringUtils.isNullOrEmpty( group.getLabel() )
                    && (group.getGroupType().equals( "Graph" ) || group.getGroupType().equals( "Table" )) )
            {
                groups.add( group.getLabel() );
            }
        }
        return groups;
    }

    @Override
    public boolean isEnabled(){
        if (super.isEnabled() && actionEnabled){
            return true;
        }
        return false;
    }

    @Handler
    public void onTestStarted(TestStartedNotification notification){
        // The handler does not filter notifications, so any test start disables the action, not
        // only runs launched from here.
        actionEnabled = false;
    }

    @Handler
    public void onTestStopped(TestStoppedNotification notification){
        actionEnabled = true;
    }
}
