/*
 * Command bundling what is needed to clone a monitor: the project, the recipient ProjectItem, the
 * server identifier and the monitor credentials. All four values come from the constructor and are
 * read back through getters, and nothing here validates them.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.eviware.loadui.api.model.ProjectItem;
import com.welvitro.load.facade.AbstractMonitorCredentials;

public class MonitoringMonitorCloneCommand implements LoadUICommand {
    private final ProjectItem recipientItem;

    private String projectId;

    private final String serverId;

    private final AbstractMonitorCredentials credentials;

    /**
     * The constructor takes projectId first and recipientItem second, so callers must pass the
     * project identifier before the item.
     */
    public MonitoringMonitorCloneCommand(String projectId, ProjectItem recipientItem, String serverId, AbstractMonitorCredentials credentials){
        this.recipientItem = recipientItem;
        this.projectId = projectId;
        this.serverId = serverId;
        this.credentials = credentials;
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
    public ProjectItem getRecipientItem(){
        return recipientItem;
    }
}
