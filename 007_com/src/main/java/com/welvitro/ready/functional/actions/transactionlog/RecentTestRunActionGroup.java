/*
 * Declares the plugin action group for the context menu of recent test runs, targeting any
 * ModelItem. It matches the archived-run group except that Archive Run (SaveRecentRunAction) takes
 * the place of renaming. Display Run stays the default action and is bound to Enter.
 */
package com.welvitro.ready.functional.actions.transactionlog;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.actions.transactionlog.DeleteTestRunAction;
import com.welvitro.ready.actions.transactionlog.DisplayTestRunAction;
import com.welvitro.ready.actions.transactionlog.SaveRecentRunAction;
import com.welvitro.ready.actions.transactionlog.SetAsBaseLineAction;

@SuppressWarnings("unused")
@ActionGroup(defaultTargetType = ModelItem.class, defaultAction = "DisplayTestRunAction", actions = {
        @ActionMapping(actionClass = DisplayTestRunAction.class, name = "Display Run", keyStroke = "ENTER"),
        @ActionMapping(actionClass = SaveRecentRunAction.class, name = "Archive Run"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = SetAsBaseLineAction.class, name = "Set as baseline"),
        @ActionMapping(type = ActionMapping.Type.SEPARATOR),
        @ActionMapping(actionClass = DeleteTestRunAction.class, name = "Delete Run") })
public class RecentTestRunActionGroup extends DefaultSoapUIActionGroup<ModelItem> {
    public RecentTestRunActionGroup() {
        // The group id equals the class name, and the second argument is the label shown for the
        // group.
        super("RecentTestRunActionGroup", "Recent Test Runs");
    }
}
