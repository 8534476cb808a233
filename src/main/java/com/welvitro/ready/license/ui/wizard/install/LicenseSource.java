package com.welvitro.ready.license.ui.wizard.install;

/**
 * Where the licenses come from, as the preferences record it.
 */
public enum LicenseSource {
    DEFAULT,
    ONLINE,
    FILE,
    SERVER,
    NO_LICENSE
}
