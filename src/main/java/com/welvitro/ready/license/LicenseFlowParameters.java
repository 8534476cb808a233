package com.welvitro.ready.license;

/**
 * Where a license flow finds the license server.
 */
public abstract class LicenseFlowParameters {
    public abstract String getPortalEndpoint();

    public abstract int getPortalPort();

    public abstract String getApiEndpoint();

    /**
     * Only on-premise parameters can ask for access for everyone.
     */
    public boolean isAccessForEveryoneSpecified() {
        return false;
    }
}
