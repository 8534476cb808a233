/*
 * Command with the data to create a monitored server in a project: a display name, an IP address,
 * one set of credentials and a flag for default statistics. All values are set by the constructor
 * and are only read through getters.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.welvitro.load.facade.AbstractMonitorCredentials;

public class MonitoringServerCreateCommand implements LoadUICommand {
    private String projectId;

    private final String serverName;

    private final String ipAddress;

    private final AbstractMonitorCredentials credentials;

    /**
     * A primitive boolean, so the flag always has a value.
     */
    private final boolean needDefaultStatistics;

    /**
     * The argument order is project, name, address, credentials and then the flag; the IP address
     * is kept as a plain string without any format check.
     */
    public MonitoringServerCreateCommand(String projectId, String serverName, String ipAddress, AbstractMonitorCredentials credentials,boolean needDefaultStatistics){
        this.projectId = projectId;
        this.serverName = serverName;
        this.ipAddress = ipAddress;
        this.credentials = credentials;
        this.needDefaultStatistics = needDefaultStatistics;
    }
    public String getServerName(){
        return serverName;
    }
    public String getIpAddress(){
        return ipAddress;
    }
    public AbstractMonitorCredentials getCredentials(){
        return credentials;
    }
    public String getProjectId(){
        return projectId;
    }
    public boolean getNeedDefaultStatistics(){
        return needDefaultStatistics;
    }
}
