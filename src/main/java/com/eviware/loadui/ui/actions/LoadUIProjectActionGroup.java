/*
 * Declares the project action group for the load module: new and import test actions, a separator,
 * then the whole CommonProjectActions group inserted at that point, with the desktop panel as the
 * default action.
 */
package com.eviware.loadui.ui.actions;

import com.eviware.loadui.ui.actions.project.ImportLoadUIAction;
import com.eviware.loadui.ui.actions.project.NewLoadUITestAction;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.ready.actions.DefaultWsdlProjectActionGroup;

/**
 * The INSERT mapping refers to another group by id instead of a single action class, so the common
 * project actions follow the load-specific ones.
 */
@ActionGroup(actions = {
                @ActionMapping(actionClass = NewLoadUITestAction.class),
                @ActionMapping(actionClass = ImportLoadUIAction.class),
                @ActionMapping(type = ActionMapping.Type.SEPARATOR),
                @ActionMapping(groupId = "CommonProjectActions", type = ActionMapping.Type.INSERT) },
      defaultAction = "ShowDesktopPanelAction",
      defaultTargetType = WsdlProject.class)
public class LoadUIProjectActionGroup extends DefaultWsdlProjectActionGroup
{
    public LoadUIProjectActionGroup()
    {
        super( LoadUIActionGroups.LOADUI_MODULE_TOP_LEVEL_PROJECT_ACTIONS, "Project" );
    }
}
