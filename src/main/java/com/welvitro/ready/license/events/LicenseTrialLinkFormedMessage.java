package com.welvitro.ready.license.events;

/**
 * Posted when the link to start a trial for a module is ready.
 */
public class LicenseTrialLinkFormedMessage extends LicenseMessage {
    public LicenseTrialLinkFormedMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
