package com.welvitro.readyapi.license.licenseinfo;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * The module whose license the server uses.
 */
public class LicenseModuleConfiguration {
    private final LicensedModule licensedModule;

    public LicenseModuleConfiguration(LicensedModule licensedModule) {
        this.licensedModule = licensedModule;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }
}
