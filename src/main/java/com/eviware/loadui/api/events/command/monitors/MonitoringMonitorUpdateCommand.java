/*
 * Command carrying replacement credentials for one monitor, located by project, server and monitor
 * identifiers. The receiver reads the credentials through getMonitorCredentials.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.AbstractMonitorCredentials;

public class MonitoringMonitorUpdateCommand implements LoadUICommand {
    private String projectId;
    private String serverId;
    private String monitorId;
    private AbstractMonitorCredentials monitorCredentials;

    /**
     * The agent argument is stored as monitorCredentials, and getMonitorCredentials returns that
     * same reference.
     */
    public MonitoringMonitorUpdateCommand(String projectId, String serverId, String monitorId, AbstractMonitorCredentials agent){

        this.projectId = projectId;
        this.serverId = serverId;
        this.monitorId = monitorId;
        this.monitorCredentials = agent;
    }
    public String getProjectId(){
        return projectId;
    }
    public String getServerId(){ return serverId;}
    public String getMonitorId(){
        return monitorId;
    }
    public AbstractMonitorCredentials getMonitorCredentials(){ return monitorCredentials; }

}
