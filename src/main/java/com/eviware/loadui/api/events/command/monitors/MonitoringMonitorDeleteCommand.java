/*
 * Identifies one monitor for deletion by three keys: the project, the server it belongs to and the
 * monitor itself. The values are stored as passed, in that argument order, and are only exposed
 * through getters.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class MonitoringMonitorDeleteCommand implements LoadUICommand {
    private String projectId;
    private String serverId;
    private String monitorId;

    public MonitoringMonitorDeleteCommand(String projectId, String serverId, String monitorId){
        this.projectId = projectId;
        this.serverId = serverId;
        this.monitorId = monitorId;
    }

    public String getServerId(){return serverId;}
    public String getMonitorId(){
        return monitorId;
    }
    public String getProjectId(){ return projectId;}
}
