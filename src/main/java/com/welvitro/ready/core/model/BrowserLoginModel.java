package com.welvitro.ready.core.model;

/**
 * Where and as whom a browser login (OAuth 2 authorization code with PKCE) takes place.
 */
public class BrowserLoginModel {
    private final String authorizeUrl;
    private final String tokenUrl;
    private final String redirectUri;
    private final String clientId;
    private final String audience;

    public BrowserLoginModel(String authorizeUrl, String tokenUrl, String redirectUri, String clientId, String audience) {
        this.authorizeUrl = authorizeUrl;
        this.tokenUrl = tokenUrl;
        this.redirectUri = redirectUri;
        this.clientId = clientId;
        this.audience = audience;
    }

    public String getAuthorizeUrl() {
        return authorizeUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    public String getRedirectUri() {
        return redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getAudience() {
        return audience;
    }
}
