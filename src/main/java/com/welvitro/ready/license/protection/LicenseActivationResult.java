/*
 * Holds the outcome of an activation attempt as a message and a success flag. The cancelled flag
 * and the facade result code default to false and 0 when the two-argument constructor is used.
 */
package com.welvitro.ready.license.protection;

public class LicenseActivationResult {
    private String message;
    private boolean activationSuccessful;
    private boolean cancelled;
    private int licenseFacadeResult;

    public LicenseActivationResult(String message, boolean activationSuccessful) {
        this.message = message;
        this.activationSuccessful = activationSuccessful;
    }

    /**
     * cancelled: the user stopped the activation; licenseFacadeResult: the licensing library's
     * result code.
     */
    public LicenseActivationResult(String message, boolean activationSuccessful, boolean cancelled, int licenseFacadeResult) {
        this(message, activationSuccessful);
        this.cancelled = cancelled;
        this.licenseFacadeResult = licenseFacadeResult;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public int getLicenseFacadeResult() {
        return licenseFacadeResult;
    }

    public String getMessage() {
        return message;
    }

    public boolean isActivationSuccessful() {
        return activationSuccessful;
    }
}
