/*
 * Plain value holder bundling a licensed module, the days left before expiry, a professional flag
 * and a license id. Every value is set in the constructor, and only the license id can be changed
 * afterwards.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * License expiration info
 */
public class LicenseExpirationStruct {
    private LicensedModule licensedModule;
    private long daysLeft;
    private boolean professional;
    private String licenseId;

    public LicenseExpirationStruct(LicensedModule licensedModule, long daysLeft, boolean professional, String licenseId) {
        this.licensedModule = licensedModule;
        this.daysLeft = daysLeft;
        this.professional = professional;
        // Goes through the setter, the only mutator, so the constructor and later updates assign
        // the id the same way.
        setLicenseId(licenseId);
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public boolean isProfessional() {
        return professional;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }
}
