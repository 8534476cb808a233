package com.welvitro.ready.license;

/**
 * The result of the last license check of a module.
 */
public enum LicenseValidationStatus {
    VALID, INVALID
}
