/*
 * Declares the functional module's context menu for a project. ENTER shows the project overview.
 * The menu then offers test suite creation and import, and new security, load and virtualization
 * items referenced by id. Next come the common project actions spliced in, requirements, the
 * TestRunner UI and the SOAP monitor.
 */
package com.welvitro.ready.functional.actions.project;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui.ProTestRunnerUIAction;
import com.eviware.soapui.impl.wsdl.actions.monitor.SoapMonitorAction;
import com.eviware.soapui.impl.wsdl.actions.project.AddNewTestSuiteAction;
import com.eviware.soapui.impl.wsdl.actions.project.ImportTestSuiteAction;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.ready.actions.DefaultWsdlProjectActionGroup;
import com.welvitro.ready.functional.actions.FunctionalActionGroups;
import com.welvitro.ready.functional.actions.toolbar.RequirementsAction;

/**
 * defaultAction names the first mapping's class, so ENTER runs ShowProjectDesktopPanelAction.
 * Entries given by actionId are resolved by that id, not by class.
 */
@ActionGroup(defaultAction = "ShowProjectDesktopPanelAction", actions = {
        @ActionMapping(actionClass = ShowProjectDesktopPanelAction.class, name = "Show Project Overview",
                description = "Shows the project overview", keyStroke = "ENTER"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = AddNewTestSuiteAction.class, keyStroke = "menu T", iconPath = "/test_suite.svg"),
        @ActionMapping(actionClass = ImportTestSuiteAction.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionId = "NewSecurityTestAction"),
        @ActionMapping(actionId = "NewLoadUITestAction"),
        @ActionMapping(actionId = "AddNewVirtAction"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(groupId = "CommonProjectActions", type = ActionMapping.Type.INSERT),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = RequirementsAction.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = ProTestRunnerUIAction.class),
        @ActionMapping(actionClass = SoapMonitorAction.class)
}, defaultTargetType = WsdlProject.class)
public class FunctionalProjectActionGroup extends DefaultWsdlProjectActionGroup {

    public FunctionalProjectActionGroup() {
        // Registered under the id the list builder uses for Project items.
        super(FunctionalActionGroups.FUNCTIONAL_MODULE_TOP_LEVEL_ENABLED_PROJECT_ACTIONS, "Project");
    }
}
