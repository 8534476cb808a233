package com.welvitro.ready.license.ui.wizard.install;

/**
 * Where the licenses come from, as the preferences record it.
 */
public enum LicenseSource {
    DEFAULT("Default"),
    ONLINE("Online login"),
    FILE("License from file"),
    SERVER("License from server"),
    NO_LICENSE("I have no licenses");

    private final String description;

    LicenseSource(String description) {
        this.description = description;
    }

    /** The option's text in the install-license wizard. */
    public String getDescription() {
        return description;
    }
}
