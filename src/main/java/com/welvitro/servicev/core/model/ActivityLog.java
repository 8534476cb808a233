package com.welvitro.servicev.core.model;

/**
 * One entry of the virt server's activity log: when, who, and what was done to which deployment.
 */
public class ActivityLog {

    private long timestamp;
    private String user;
    private String action;
    private String deploymentID;

    protected ActivityLog() {
    }

    public ActivityLog(long timestamp, String user, String action, String deploymentID) {
        this.timestamp = timestamp;
        this.user = user;
        this.action = action;
        this.deploymentID = deploymentID;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public String getAction() {
        return action;
    }

    public String getDeploymentID() {
        return deploymentID;
    }
}
