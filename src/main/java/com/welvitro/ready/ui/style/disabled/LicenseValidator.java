package com.welvitro.ready.ui.style.disabled;

/**
 * Tells a licence-bound control whether it may be used.
 */
public interface LicenseValidator {
    boolean isValid();

    default boolean isTrialAvailable() {
        return false;
    }
}
