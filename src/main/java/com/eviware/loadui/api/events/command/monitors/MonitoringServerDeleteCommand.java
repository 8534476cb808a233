/*
 * Command naming the server to delete and the project that owns it; both strings are stored as
 * given and exposed only through getters.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class MonitoringServerDeleteCommand implements LoadUICommand {
    private String projectId;
    private String serverId;

    public MonitoringServerDeleteCommand(String projectId, String serverId){
        this.projectId = projectId;
        this.serverId = serverId;
    }
    public String getServerId(){
        return serverId;
    }

    public String getProjectId(){ return projectId; }
}
