package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Date;

/**
 * What the license screens and checks read about the license of one module.
 */
public interface ModuleLicenseInfo {
    String getName();

    String getOrganization();

    Date getLicenseStartDate();

    Date getExpirationDate();

    LicenseType getType();

    String getLicenseId();

    String getMaxVUs();

    String getModuleName();

    String getEmail();

    LicensedModule getLicensedModule();

    String getSalesForceId();

    boolean isExpired();

    boolean isTrial();

    boolean isProfessional();

    boolean isFixed();

    boolean isFloating();

    int getLicenseTimeout();

    String getProperty(String propertyName, String defaultValue);
}
