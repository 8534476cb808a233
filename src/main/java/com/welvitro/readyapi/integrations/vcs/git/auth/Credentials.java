package com.welvitro.readyapi.integrations.vcs.git.auth;

/**
 * A named account of a git provider: its type, the endpoint of its server and the access token
 * that git sends.
 */
public class Credentials {
    private final String type;
    private final String endpoint;
    private final String accessToken;
    private String name;

    public Credentials(String type, String endpoint, String accessToken) {
        this.type = type;
        this.endpoint = endpoint;
        this.accessToken = accessToken;
    }

    public String getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
