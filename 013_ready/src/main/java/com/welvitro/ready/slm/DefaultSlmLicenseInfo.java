/*
 * Adapts an SLM License token and the LicensedModule it covers to the SlmLicenseInfo view. Dates,
 * type, number, VU limit and properties are read from the wrapped License on each call. Name,
 * organization and email come from whichever user the shared authenticator reports at call time,
 * with an empty string when nobody is signed in. Provider, Salesforce id and timeout are fixed
 * values.
 */
package com.welvitro.ready.slm;

import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.slm.tokens.license.License;
import com.welvitro.ready.slm.tokens.user.UserProfile;
import com.welvitro.ready.slm.tools.SlmAuthenticator;

import java.util.Date;

class DefaultSlmLicenseInfo implements SlmLicenseInfo {

    /**
     * Resolved once, when the class is initialised, so LicenseBootstrap must already provide its
     * tools factory before this class is first used.
     */
    private final static SlmToolsFactory toolsFactory = LicenseBootstrap.getSlmToolsFactory();
    private final static SlmAuthenticator authenticator = toolsFactory.getAuthenticator();

    private final License license;
    private final LicensedModule module;

    public DefaultSlmLicenseInfo(License license, LicensedModule module) {
        this.license = license;
        this.module = module;
    }

    @Override
    public String getName() {
        UserProfile currentUser = authenticator.getCurrentUser();
        return currentUser != null ? currentUser.getDisplayName() : "";
    }

    @Override
    public String getOrganization() {
        UserProfile currentUser = authenticator.getCurrentUser();
        return currentUser != null ? currentUser.getCompanyName() : "";
    }

    @Override
    public Date getLicenseStartDate() {
        // java.sql.Date extends java.util.Date, so the converted value can be returned directly as
        // the interface's Date.
        return java.sql.Date.valueOf(license.getCreatedDate());
    }

    @Override
    public Date getExpirationDate() {
        return java.sql.Date.valueOf(license.getExpirationDate());
    }

    @Override
    public LicenseType getType() {
        // A trial flag overrides the stored type: a trial license reports TRIAL whatever
        // License.getType returns.
        return isTrial() ? LicenseType.TRIAL : license.getType();
    }

    @Override
    public String getLicenseId() {
        return license.getLicenseNumber();
    }

    @Override
    public String getMaxVUs() {
        return license.getMaxVUs();
    }

    @Override
    public String getModuleName() {
        return module.getModernName();
    }

    @Override
    public String getEmail() {
        UserProfile currentUser = authenticator.getCurrentUser();
        return currentUser != null ? currentUser.getEmail() : "";
    }

    @Override
    public LicensedModule getLicensedModule() {
        return module;
    }

    @Override
    public String getSalesForceId() {
        return "";
    }

    @Override
    public boolean isExpired() {
        // Only a count of exactly zero days counts as expired; any other value reports the license
        // as still active.
        return license.getDaysToExpiration() == 0;
    }

    @Override
    public boolean isTrial() {
        return license.isTrial();
    }

    @Override
    public boolean isProfessional() {
        // Professional is the exact complement of trial, so every non-trial license, fixed ones
        // included, counts as professional.
        return !license.isTrial();
    }

    @Override
    public boolean isFixed() {
        return license.getType() == LicenseType.FIXED;
    }

    @Override
    public int getLicenseTimeout() {
        return 0;
    }

    @Override
    public String getProperty(String propertyName, String defaultValue) {
        return license.getProperty(propertyName, defaultValue);
    }

    @Override
    public LicenseProvider getProvider() {
        return LicenseProvider.SLM;
    }

    @Override
    public License getLicense() {
        return license;
    }
}
