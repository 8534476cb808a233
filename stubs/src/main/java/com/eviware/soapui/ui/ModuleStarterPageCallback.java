// Stand-in for the functional-test platform's starter-page callback of a module: the page calls it
// to reload itself (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.workspace.Workspace;

public class ModuleStarterPageCallback {
    public static final String CALLBACK = "moduleStarterPageCallback";
    private final Workspace workspace;
    private final String moduleId;
    private Reloadable reloadable;

    public ModuleStarterPageCallback(Workspace workspace, String moduleId) {
        this.workspace = workspace;
        this.moduleId = moduleId;
    }

    public void setReloadable(Reloadable reloadable) {
        this.reloadable = reloadable;
    }

    public void reload() {
        if (reloadable != null) {
            reloadable.reload();
        }
    }
}
