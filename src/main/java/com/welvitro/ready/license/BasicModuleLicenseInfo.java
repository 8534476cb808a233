/*
 * Supplies fixed placeholder license details for a module that has only base functionality. The
 * module given to the constructor is the only state, reported by getModuleName and
 * getLicensedModule. Every other getter returns a constant, an empty string or null.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;

public class BasicModuleLicenseInfo implements ModuleLicenseInfo  {
    private LicensedModule module;

    public BasicModuleLicenseInfo(LicensedModule module) {
        this.module = module;
    }


    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getOrganization() {
        return "";
    }

    @Override
    public Date getLicenseStartDate() {
        // Both dates are null, so there is no start or expiry to compare against.
        return null;
    }

    @Override
    public Date getExpirationDate() {
        return null;
    }

    @Override
    public LicenseType getType() {
        // The null type means callers that compare getType() with a LicenseType must handle null.
        return null;
    }

    @Override
    public String getLicenseId() {
        return "Base functionality only";
    }

    @Override
    public String getModuleName() {
        return module.name();
    }

    @Override
    public String getEmail() {
        return "user@domain.com";
    }

    @Override
    public int getNumberOfAllowedRunningVirts() {
        return 0;
    }

    @Override
    public LicensedModule getLicensedModule() {
        return module;
    }

    @Override
    public String getSalesForceId() {
        return "asdfkh-ertdsg-4543-fdsfds";
    }

    @Override
    public boolean isExpired() {
        return false;
    }

    @Override
    public boolean isProfessionalLicense() {
        return true;
    }

    @Override
    public boolean isFixedLicense() {
        return true;
    }

    @Override
    public int getDailyTestCaseExecutionsQuota() {
        return 0;
    }
}
