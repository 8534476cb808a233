package com.welvitro.ready.license.slm;

/**
 * What the server detection found: whether the license server is an on-premise one, and its
 * version.
 */
public class SlmServerModel {
    private boolean onPremServer;
    private String version;

    public boolean isOnPremServer() {
        return onPremServer;
    }

    public void setOnPremServer(boolean onPremServer) {
        this.onPremServer = onPremServer;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
