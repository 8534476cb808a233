/*
 * Pairs a project identifier with a CheckStartTestResult so that whoever receives the command gets
 * both in one object. Neither field is reassigned after construction.
 */
package com.eviware.loadui.api.events.command.cloudAgentsDialog;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.CheckStartTestResult;

public class ShowCloudPriceDialogCommand implements LoadUICommand {

    private String projectId;
    private CheckStartTestResult result;

    /**
     * The result is stored as the same reference passed in, so getResult returns that very object.
     */
    public ShowCloudPriceDialogCommand(String projectId, CheckStartTestResult result) {
        this.projectId = projectId;
        this.result = result;
    }

    public String getProjectId() {
        return projectId;
    }
    public CheckStartTestResult getResult(){
        return result;
    }
}
