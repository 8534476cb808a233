package com.welvitro.ready.ui.qa;

import com.eviware.soapui.model.workspace.Workspace;
import com.welvitro.ready.core.ApplicationEnvironment;

/**
 * Contains methods which can be used for testing various ReadyAPI Workspaces
 */
public class QaWorkspaceHelper {

    /***
     * Removes all projects from the current workspace
     * @param saveFirst - true = save all projects before removing, false = remove without saving
     */
    public static void clearWorkspace(boolean saveFirst) {
        Workspace workspace = ApplicationEnvironment.getWorkspace();

        if (workspace == null) {
            return;
        }

        if (workspace.getProjectCount() == 0) {
            return;
        }

        if (saveFirst) {
            workspace.save(false);
        }

        // Index 0 is removed each time, so the remaining projects shift down until the count
        // reaches zero.
        while (workspace.getProjectCount() > 0) {
            workspace.removeProject(workspace.getProjectAt(0));
        }
    }
}
