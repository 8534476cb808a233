/*
 * Command describing a server to clone: its project, name, IP address and list of monitor
 * credentials, plus the item being cloned. Unlike its sibling commands it is partly mutable,
 * because setCloneItem can replace the clone item after construction. A handler therefore sees
 * whichever item was last set.
 */
package com.eviware.loadui.api.events.command.monitors;

import com.eviware.loadui.api.events.command.LoadUICommand;
import com.eviware.soapui.model.load.LoadTestModelItem;
import com.welvitro.load.facade.AbstractMonitorCredentials;

import java.util.ArrayList;

public class MonitoringServerCloneCommand implements LoadUICommand {

    private LoadTestModelItem cloneItem;

    private final String serverName;
    private final String ipAddress;
    /**
     * The list is kept as the same reference given to the constructor and returned unchanged, so
     * later changes made through either reference show through getCredentialsArray.
     */
    private final ArrayList<AbstractMonitorCredentials> credentialsArray;
    private String projectId;

    public MonitoringServerCloneCommand(String projectId, LoadTestModelItem cloneItem, String serverName, String ipAddress, ArrayList<AbstractMonitorCredentials> credentialsArray){
        this.projectId = projectId;
        this.serverName = serverName;
        this.ipAddress = ipAddress;
        this.credentialsArray = credentialsArray;
        this.cloneItem = cloneItem;
    }
    public String getServerName(){
        return serverName;
    }
    public String getIpAddress(){
        return ipAddress;
    }
    public ArrayList<AbstractMonitorCredentials> getCredentialsArray(){
        return credentialsArray;
    }
    public String getProjectId(){
        return projectId;
    }
    public LoadTestModelItem getCloneItem() { return cloneItem; }
    /**
     * Replaces the item that getCloneItem returns, and it is the only setter in these command
     * classes.
     */
    public void setCloneItem( LoadTestModelItem item ) { cloneItem = item; }
}
