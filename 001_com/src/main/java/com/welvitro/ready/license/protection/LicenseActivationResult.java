package com.welvitro.ready.license.protection;

/**
 * Outcome of an activation attempt. On failure the message usually carries the reason.
 */
public class LicenseActivationResult {
    private String message;
    private boolean activationSuccessful;

    public LicenseActivationResult(String message, boolean activationSuccessful) {
        this.message = message;
        this.activationSuccessful = activationSuccessful;
    }

    public String getMessage() {
        return message;
    }

    public boolean isActivationSuccessful() {
        return activationSuccessful;
    }
}
