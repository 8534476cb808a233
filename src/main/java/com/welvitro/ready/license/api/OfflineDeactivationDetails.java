/*
 * Result of offline deactivation: the inherited license id and activation key plus a deactivation
 * key, all fixed at construction.
 */
package com.welvitro.ready.license.api;

public class OfflineDeactivationDetails extends AbstractOfflineOperationDetails {
    private final String deactivationKey;

    public OfflineDeactivationDetails(String licenseId, String activationKey, String deactivationKey) {
        super(licenseId, activationKey);
        this.deactivationKey = deactivationKey;
    }

    public String getDeactivationKey() {
        return deactivationKey;
    }
}
