package com.welvitro.ready.license.slm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The browser login (PKCE) settings of the SaaS license portal, read from the downloaded
 * configuration. The empty config leaves every value blank, so the URL provider falls back to the
 * configured portal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PkceConfig {
    private String portalEndpoint = "";
    private String redirectUri = "";
    private String clientId = "";
    private String audience = "";

    public static PkceConfig empty() {
        return new PkceConfig();
    }

    public String getPortalEndpoint() {
        return portalEndpoint;
    }

    public void setPortalEndpoint(String portalEndpoint) {
        this.portalEndpoint = portalEndpoint;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public void setRedirectUri(String redirectUri) {
        this.redirectUri = redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getAudience() {
        return audience;
    }

    public void setAudience(String audience) {
        this.audience = audience;
    }
}
