/*
 * Carries the command-line access key and the API and portal host and port values into the SaaS
 * flows. The license provider tests the key for blankness to choose between access-key login and
 * resuming a cached session.
 */
package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.license.LicenseFlowParameters;

public class SlmSaasCommandLineAccessKeyLicenseFlowParameters extends LicenseFlowParameters {

    private final String apiHost;
    private final int apiPort;
    private final String portalHost;
    private final int portalPort;
    private String accessKey;

    public SlmSaasCommandLineAccessKeyLicenseFlowParameters(String accessKey, String apiHost, int apiPort, String portalHost, int portalPort) {
        this.apiHost = apiHost;
        this.apiPort = apiPort;
        this.portalHost = portalHost;
        this.portalPort = portalPort;
        this.accessKey = accessKey;
    }

    /**
     * The endpoint getters return the host strings exactly as passed to the constructor; ports
     * come only from the separate port getters.
     */
    @Override
    public String getPortalEndpoint() {
        return portalHost;
    }

    @Override
    public int getPortalPort() {
        return portalPort;
    }

    @Override
    public String getApiEndpoint() {
        return apiHost;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public int getApiPort() {
        return apiPort;
    }
}
