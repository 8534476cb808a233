/*
 * Holds on-prem connection settings and returns the same serverEndpoint as both the portal and the
 * API endpoint. The one-argument constructor sets port 0 and reads access for everyone from the
 * licenseApiAccessForEveryone system property.
 */
package com.welvitro.ready.license.slm.onprem;

import com.welvitro.ready.license.LicenseFlowParameters;

public class SlmOnPremOidcLicenseFlowParameters extends LicenseFlowParameters {
    private final String serverEndpoint;
    private final int serverPort;
    private final boolean accessForEveryone;

    public SlmOnPremOidcLicenseFlowParameters(String serverEndpoint) {
        // Boolean.getBoolean is true only when that property equals "true", ignoring case; an
        // absent property or any other value gives false.
        this(serverEndpoint, 0, Boolean.getBoolean("licenseApiAccessForEveryone"));
    }

    public SlmOnPremOidcLicenseFlowParameters(String serverEndpoint, int serverPort, boolean accessForEveryone) {
        this.serverEndpoint = serverEndpoint;
        this.serverPort = serverPort;
        this.accessForEveryone = accessForEveryone;
    }

    @Override
    public String getPortalEndpoint() {
        return serverEndpoint;
    }

    @Override
    public int getPortalPort() {
        return serverPort;
    }

    /**
     * Same value as getPortalEndpoint, so portal and API calls target one server address.
     */
    @Override
    public String getApiEndpoint() {
        return serverEndpoint;
    }

    @Override
    public boolean isAccessForEveryoneSpecified() {
        return accessForEveryone;
    }
}
