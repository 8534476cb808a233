/*
 * Command carrying the data to create a monitor on a server within a project, plus a flag telling
 * the receiver whether default statistics are wanted. The constructor is the only place these
 * values are set.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.AbstractMonitorCredentials;

public class MonitoringMonitorCreateCommand implements LoadUICommand {
    private String projectId;

    private final String serverId;

    private final AbstractMonitorCredentials credentials;

    /**
     * A primitive boolean, so the flag can never be null; it is false when the caller asks for no
     * default statistics.
     */
    private final boolean needDefaultStatistics;

    public MonitoringMonitorCreateCommand(String projectId, String serverId, AbstractMonitorCredentials credentials, boolean needDefaultStatistics){
        this.projectId = projectId;
        this.serverId = serverId;
        this.credentials = credentials;
        this.needDefaultStatistics = needDefaultStatistics;
    }

    public AbstractMonitorCredentials getCredentials(){
        return credentials;
    }
    public String getServerId(){
        return serverId;
    }
    public String getProjectId(){
        return projectId;
    }
    public boolean getNeedDefaultStatistics(){
        return needDefaultStatistics;
    }
}
