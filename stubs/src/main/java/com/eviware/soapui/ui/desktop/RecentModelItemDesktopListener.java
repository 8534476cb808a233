// Stand-in for the functional-test platform's list of the items recently shown in a module: the
// accepted items of the desktop panels that were selected, newest first, kept in the settings
// (no part holds the platform).
package com.eviware.soapui.ui.desktop;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ui.ModelItemFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentModelItemDesktopListener implements DesktopListener {
    public static final int MAX_ITEMS = 10;
    private final Workspace workspace;
    private final String moduleId;
    private final ModelItemFilter filter;

    public RecentModelItemDesktopListener(Workspace workspace, String moduleId, ModelItemFilter filter) {
        this.workspace = workspace;
        this.moduleId = moduleId;
        this.filter = filter;
    }

    private String settingKey() {
        return moduleId + "@recentModelItems";
    }

    /** The ids of the recent items, newest first. */
    public List<String> getRecentModelItemIds() {
        String stored = SoapUI.getSettings().getString(settingKey(), "");
        return stored.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split(",")));
    }

    public void desktopPanelSelected(DesktopPanel desktopPanel) {
        ModelItem item = desktopPanel.getModelItem();
        if (item == null || !filter.accepts(item)) {
            return;
        }
        List<String> ids = getRecentModelItemIds();
        ids.remove(item.getId());
        ids.add(0, item.getId());
        SoapUI.getSettings().setString(settingKey(), String.join(",", ids.subList(0, Math.min(MAX_ITEMS, ids.size()))));
    }

    public void desktopPanelCreated(DesktopPanel desktopPanel) {
    }

    public void desktopPanelClosed(DesktopPanel desktopPanel) {
    }

    public Workspace getWorkspace() {
        return workspace;
    }
}
