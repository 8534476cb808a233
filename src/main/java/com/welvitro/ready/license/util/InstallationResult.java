package com.welvitro.ready.license.util;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.List;

/**
 * The modules that got a license from a file, apart from those whose license waits as a reserve.
 */
public class InstallationResult {
    private final List<LicensedModule> modulesWithNewLicenses;
    private final List<LicensedModule> modulesWithReserveLicense;

    public InstallationResult(List<LicensedModule> modulesWithNewLicenses, List<LicensedModule> modulesWithReserveLicense) {
        this.modulesWithNewLicenses = modulesWithNewLicenses;
        this.modulesWithReserveLicense = modulesWithReserveLicense;
    }

    public List<LicensedModule> getModulesWithNewLicenses() {
        return modulesWithNewLicenses;
    }

    public List<LicensedModule> getModulesWithReserveLicense() {
        return modulesWithReserveLicense;
    }
}
