/*
 * Declares the menu for a project's functional node. ENTER runs the default action, which shows
 * the test suites overview. Separators split the rest into groups: run, add or import a test
 * suite, a new security test referenced by id, and the TestRunner UI.
 */
package com.welvitro.ready.functional.actions;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.ProTestRunnerUIAction;
import com.eviware.soapui.impl.wsdl.actions.project.AddNewTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.project.ImportTestSuiteAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.functional.actions.project.FunctionalShowProjectOverviewAction;
import com.welvitro.ready.functional.actions.toolbar.RunFromFunctionalModelItemAction;

/**
 * defaultAction names the overview action's class. The actionId entry refers to an action
 * registered elsewhere by id rather than by class.
 */
@ActionGroup( defaultAction = "FunctionalShowProjectOverviewAction", actions = {
        @ActionMapping( actionClass = FunctionalShowProjectOverviewAction.class, name = "Show Test Suites Overview",
                description = "Shows Test Suites overview", keyStroke = "ENTER" ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionClass = RunFromFunctionalModelItemAction.class ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionClass = AddNewTestSuiteAction.class, keyStroke = "menu T", iconPath = "/test_suite.svg" ),
        @ActionMapping( actionClass = ImportTestSuiteAction.class ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionId = "NewSecurityTestAction" ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionClass = ProTestRunnerUIAction.class ) }, defaultTargetType = WsdlProject.class )
public class FunctionalModelItemActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {

    public FunctionalModelItemActionGroup() {
        // This id equals FunctionalActionGroups.FUNCTIONAL_MODEL_ITEM_ACTIONS. The list builder
        // looks up this group for FunctionalModelItem nodes but passes the owning project as the
        // target, which is why the target type is WsdlProject.
        super( "FunctionalModelItemActions", "Project" );
    }
}
