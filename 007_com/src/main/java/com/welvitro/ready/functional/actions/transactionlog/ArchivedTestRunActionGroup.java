/*
 * Declares the plugin action group for the context menu of archived test runs, targeting any
 * ModelItem. Display Run is the default action and is bound to Enter, followed by rename, set as
 * baseline and delete, with separators setting the last two apart.
 */
package com.welvitro.ready.functional.actions.transactionlog;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.actions.transactionlog.DeleteTestRunAction;
import com.welvitro.ready.actions.transactionlog.DisplayTestRunAction;
import com.welvitro.ready.actions.transactionlog.RenameTestRunAction;
import com.welvitro.ready.actions.transactionlog.SetAsBaseLineAction;

/**
 * The defaultAction value gives the simple name of DisplayTestRunAction as a plain string, so
 * renaming that class does not update it.
 */
@SuppressWarnings("unused")
@ActionGroup(defaultTargetType = ModelItem.class, defaultAction = "DisplayTestRunAction", actions = {
        @ActionMapping(actionClass = DisplayTestRunAction.class, name = "Display Run", keyStroke = "ENTER"),
        @ActionMapping(actionClass = RenameTestRunAction.class, name = "Rename run"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = SetAsBaseLineAction.class, name = "Set as baseline"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = DeleteTestRunAction.class, name = "Delete Run") })
public class ArchivedTestRunActionGroup extends DefaultSoapUIActionGroup<ModelItem> {
    public ArchivedTestRunActionGroup() {
        // The first argument is the group id, equal to the class name, and the second is the label
        // shown for the group.
        super("ArchivedTestRunActionGroup", "Archived Test Runs");
    }
}
