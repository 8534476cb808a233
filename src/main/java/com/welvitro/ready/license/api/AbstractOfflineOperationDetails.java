/*
 * Immutable holder that pairs a license id with an activation key; the offline activation and
 * deactivation results extend it, and both fields are set once in the constructor.
 */
package com.welvitro.ready.license.api;

public class AbstractOfflineOperationDetails {
    private final String licenseId;
    private final String activationKey;

    public AbstractOfflineOperationDetails(String licenseId, String activationKey) {
        this.licenseId = licenseId;
        this.activationKey = activationKey;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getActivationKey() {
        return activationKey;
    }
}
