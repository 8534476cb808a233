/*
 * Builds the action menu for a load test model item. The entries are: open the editor on Enter,
 * rename on F2, delete on shift DELETE, clone, new scenario, report creation, and running the
 * test, with separators between these groups. Mapping attributes supply the key strokes, names and
 * descriptions for entries built from shared classes, such as the generic desktop panel action
 * labelled here as the test editor.
 */
package com.eviware.loadui.ui.actions;

import com.eviware.loadui.ui.actions.loaduitest.CloneLoadUITestAction;
import com.eviware.loadui.ui.actions.loaduitest.DeleteLoadUITestAction;
import com.eviware.loadui.ui.actions.loaduitest.LoadUITestRunnerActionEx;
import com.eviware.loadui.ui.actions.loaduitest.RenameLoadUITestAction;
import com.eviware.loadui.ui.actions.toolbar.CreateLoadUITestReportAction;
import com.eviware.loadui.ui.actions.toolbar.NewLoadUITestScenarioAction;
import com.eviware.soapui.impl.wsdl.actions.support.ShowDesktopPanelAction;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * The explicit actionId is the same string as the defaultAction value below, which ties the
 * default action to this first entry.
 */
@ActionGroup(actions = {
        @ActionMapping(actionClass = ShowDesktopPanelAction.class, actionId = "ShowDesktopPanelAction", keyStroke = "ENTER", name = "Show LoadUI Test Editor", description = "Shows the LoadUI Test editor"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = RenameLoadUITestAction.class, keyStroke = "F2"),
        @ActionMapping(actionClass = DeleteLoadUITestAction.class, keyStroke = "shift DELETE"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = CloneLoadUITestAction.class, name = "Clone LoadUI NG Test"),
        @ActionMapping(actionClass = NewLoadUITestScenarioAction.class, name = "New Scenario", description = "Creates a new Scenario in this LoadUI test"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = CreateLoadUITestReportAction.class),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = LoadUITestRunnerActionEx.class),
}, defaultAction = "ShowDesktopPanelAction", defaultTargetType = LoadTestModelItem.class)


public class LoadUITestMenuActionGroup extends DefaultSoapUIActionGroup<LoadTestModelItem> {

    // Uses the load test id with an empty label, unlike the project groups, which pass "Project".
    public LoadUITestMenuActionGroup()
    {
        super( LoadUIActionGroups.LOADUI_LOADTEST_ACTIONS, "" );
    }

}
