package com.welvitro.readyapi.license.models;

/**
 * How the server activates its license: with an access key, or with a client id and secret.
 */
public class SlmActivationInfo {
    private String accessKey;
    private String clientId;
    private String clientSecret;

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }
}
