package com.welvitro.ready.security.actions;

import com.eviware.soapui.plugins.ActionGroup;
import com.eviware.soapui.plugins.ActionMapping;
import com.eviware.soapui.support.action.support.DefaultSoapUIActionGroup;
import com.welvitro.ready.functional.actions.toolbar.RunFromToolbarAction;
import com.welvitro.ready.ui.toolbar.DefaultToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarComponentGroup;
import com.welvitro.ready.ui.toolbar.ToolbarItem;

import java.util.SortedSet;

/**
 * The security module's toolbar: the run of the selected project. The new security test is a
 * project action, so it stays in the Security menu, which shows it for the selected project.
 */
@ActionGroup(
        actions = {
                @ActionMapping(
                        actionClass = RunFromToolbarAction.class,
                        name = "Run",
                        isToolbarAction = true,
                        description = "Run the selected project",
                        iconPath = "/run.svg"
                )
        }
)
public class SecurityModuleToolbarActionGroup extends DefaultSoapUIActionGroup implements ToolbarComponentGroup {
    private final DefaultToolbarComponentGroup defaultToolbarComponentGroup = new DefaultToolbarComponentGroup(getId());

    public SecurityModuleToolbarActionGroup() {
        super("SecurityModuleToolbarActions", "SecurityModuleToolBar");
    }

    @Override
    public String getToolbarGroupId() {
        return getId();
    }

    @Override
    public SortedSet<ToolbarItem> getToolbarItems() {
        return defaultToolbarComponentGroup.getToolbarItems();
    }

    @Override
    public void addToolbarItem(ToolbarItem toolbarItem) {
        defaultToolbarComponentGroup.addToolbarItem(toolbarItem);
    }
}
