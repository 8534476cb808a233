// Stand-in for the functional-test platform's virt summary, for the
// dashboard's virt tile: one row of the virts that run here
// or on a virt server.
package com.eviware.soapui.ready.virt;

public class VirtSummaryInfo {
    public static final String WAITING_TIME_TEXT = "Starting...";

    private final String virtName;
    private final String url;
    private final String deploymentId;
    private final String port;
    private final boolean running;
    private final long startedTime;

    public VirtSummaryInfo(String virtName, String url, String deploymentId, String port, boolean running, long startedTime) {
        this.virtName = virtName;
        this.url = url;
        this.deploymentId = deploymentId;
        this.port = port;
        this.running = running;
        this.startedTime = startedTime;
    }

    public String getVirtName() {
        return virtName;
    }

    /**
     * "localhost" for a virt that runs in this program, else the URL of its virt server.
     */
    public String getUrl() {
        return url;
    }

    public String getDeploymentId() {
        return deploymentId;
    }

    public String getPort() {
        return port;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * How long the virt has run, as h:mm:ss; empty when it is stopped.
     */
    public String getRunningTime() {
        if (!running || startedTime <= 0) {
            return "";
        }
        long seconds = Math.max(0, (System.currentTimeMillis() - startedTime) / 1000);
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
