package com.welvitro.ready.license.events;

/**
 * Posted when the licence server answered the ping for a module.
 */
public class SlmPingSuccessMessage extends LicenseMessage {
    public SlmPingSuccessMessage(String licensedModuleName) {
        super(licensedModuleName);
    }
}
