package com.welvitro.ready.license.events;

/**
 * Posted when the ping to the licence server failed for a module, with the error.
 */
public class SlmPingFailureMessage extends LicenseMessage {
    private final String message;

    public SlmPingFailureMessage(String licensedModuleName, String message) {
        super(licensedModuleName);
        this.message = message;
    }

    @Override
    public String toString() {
        return getLicensedModuleName() + ": " + message;
    }
}
