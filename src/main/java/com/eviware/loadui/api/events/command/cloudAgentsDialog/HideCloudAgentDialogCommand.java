/*
 * Command carrying only the project identifier for hiding the cloud agent dialog; the value is set
 * once in the constructor.
 */
package com.eviware.loadui.api.events.command.cloudAgentsDialog;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class HideCloudAgentDialogCommand implements LoadUICommand {

    private String projectId;

    public HideCloudAgentDialogCommand(String projectId) {
        this.projectId = projectId;
    }

    public String getProjectId() {
        return projectId;
    }

}
