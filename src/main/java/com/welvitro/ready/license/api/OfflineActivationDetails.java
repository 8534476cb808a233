/*
 * Result of starting offline activation; it adds nothing to the inherited license id and
 * activation key.
 */
package com.welvitro.ready.license.api;

public class OfflineActivationDetails extends AbstractOfflineOperationDetails {
    public OfflineActivationDetails(String licenseId, String activationKey) {
        super(licenseId, activationKey);
    }
}
