package com.welvitro.ready.license.events;

/**
 * Posted when a module loses its licence, with the reason.
 */
public class LicenseLostMessage extends LicenseMessage {
    public enum Reason {
        NO_REASON("No reason given"),
        UNKNOWN("Unknown reason"),
        USER_LOGOUT("The user logged out"),
        LICENSE_INVALID("The license is invalid"),
        LICENSE_EXPIRED("The license has expired"),
        LICENSE_DEACTIVATED("The license was deactivated"),
        LICENSE_LOCK_EXPIRED("The license lock has expired"),
        LICENSE_LOCK_REVOKED("The license lock was revoked");

        private final String description;

        Reason(String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            return description;
        }
    }

    private final Reason reason;

    public LicenseLostMessage(String licensedModuleName, Reason reason) {
        super(licensedModuleName);
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
