/*
 * Describes one property change on a server as a property name and a new value, scoped by project
 * and server identifiers. The new value is typed as String, so the sender must turn non-text
 * values into text before building the command.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class MonitoringServerUpdateCommand implements LoadUICommand {
    private final String serverId;
    private final String propertyName;
    private final String newValue;
    private final String projectId;

    public MonitoringServerUpdateCommand(String projectId,String serverId, String propertyName, String newValue){
        this.projectId = projectId;
        this.serverId = serverId;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }
    public String getProjectId(){
        return projectId;
    }
    public String getServerId(){
        return serverId;
    }
    public String getPropertyName(){
        return propertyName;
    }
    public String getNewValue(){ return newValue; }
}
