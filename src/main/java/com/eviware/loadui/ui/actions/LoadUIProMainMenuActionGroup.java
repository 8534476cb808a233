/*
 * Declares a menu group for a project in the load module. Its annotation lists the entries: run or
 * stop, then creating and importing tests, then a new scenario and report creation, with
 * separators between these groups. The project's desktop panel action is the default. The
 * constructor supplies only the group id and label; the entries come entirely from the annotation.
 */
package com.eviware.loadui.ui.actions;

import com.eviware.loadui.ui.actions.project.ImportLoadUIAction;
import com.eviware.loadui.ui.actions.project.NewLoadUITestAction;
import com.eviware.loadui.ui.actions.toolbar.CreateLoadUITestReportAction;
import com.eviware.loadui.ui.actions.toolbar.NewLoadUITestScenarioAction;
import com.eviware.loadui.ui.actions.toolbar.RunAndStopLoadUITestAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;

/**
 * Mappings are listed in sequence, and the SEPARATOR entries split them into run control, test
 * creation, and scenario and report groups.
 */
@ActionGroup( actions = {
        @ActionMapping( actionClass = RunAndStopLoadUITestAction.class ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionClass = NewLoadUITestAction.class ),
        @ActionMapping( actionClass = ImportLoadUIAction.class ),
        @ActionMapping( type = ActionMapping.Type.SEPARATOR ),
        @ActionMapping( actionClass = NewLoadUITestScenarioAction.class ),
        @ActionMapping( actionClass = CreateLoadUITestReportAction.class ),


}, defaultAction = "ShowLoadUIProTestDesktopPanelAction", defaultTargetType = WsdlProject.class )
public class LoadUIProMainMenuActionGroup extends DefaultSoapUIActionGroup<WsdlProject> {

    // Registers under the top-level id with the label "Project", matching the WsdlProject type
    // given as defaultTargetType.
    public LoadUIProMainMenuActionGroup() {
        super( LoadUIActionGroups.LOADUI_TOP_LEVEL_ACTIONS, "Project" );
    }
}
