package com.welvitro.ready.ui.toolbar;

import com.eviware.soapui.SoapUI;
import com.google.inject.Singleton;

/**
 * The toolbar groups by id: the registered action groups that are also toolbar groups.
 */
@Singleton
public class ReadyApiToolbarComponentRegistry {

    public ToolbarComponentGroup getToolbarComponentGroup(String toolbarGroupId) {
        Object group = toolbarGroupId == null ? null : SoapUI.getActionRegistry().getActionGroup(toolbarGroupId);
        return group instanceof ToolbarComponentGroup ? (ToolbarComponentGroup) group : null;
    }
}
