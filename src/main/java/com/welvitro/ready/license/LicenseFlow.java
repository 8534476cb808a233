package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * One way of getting licenses: a login, its logout, and resuming it from what is stored.
 */
public interface LicenseFlow {
    void login(LicenseFlowParameters parameters);

    void logout();

    void resume(LicenseFlowParameters parameters);

    /**
     * Gives the module's license back; flows that hold no per-module license do nothing.
     */
    default void release(LicensedModule module) {
    }

    LicenseFlowType getLicenseFlowType();
}
