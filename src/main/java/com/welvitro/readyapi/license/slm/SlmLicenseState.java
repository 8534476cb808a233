package com.welvitro.readyapi.license.slm;

import com.google.inject.Singleton;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.readyapi.license.models.SlmDetails;

/**
 * The server's license tokens and the outcome of the last ping.
 */
@Singleton
public class SlmLicenseState {
    private LicenseToken licenseToken;
    private AuthToken authToken;
    private String lastPingMessage;
    private SlmDetails.PingStatusEnum pingStatus;

    public LicenseToken getLicenseToken() {
        return licenseToken;
    }

    public void setLicenseToken(LicenseToken licenseToken) {
        this.licenseToken = licenseToken;
    }

    public AuthToken getAuthToken() {
        return authToken;
    }

    public void setAuthToken(AuthToken authToken) {
        this.authToken = authToken;
    }

    public String getLastPingMessage() {
        return lastPingMessage;
    }

    public void setLastPingMessage(String lastPingMessage) {
        this.lastPingMessage = lastPingMessage;
    }

    public SlmDetails.PingStatusEnum getPingStatus() {
        return pingStatus;
    }

    public void setPingStatus(SlmDetails.PingStatusEnum pingStatus) {
        this.pingStatus = pingStatus;
    }

    public boolean hasLicense() {
        return licenseToken != null;
    }
}
