/*
 * Holds one module's license expiry data: days left, a professional flag, a license id and an
 * email. The shorter constructors chain into the five-argument one and pass empty strings for a
 * missing id or email.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseExpirationStruct {
    private LicensedModule licensedModule;
    /**
     * Stored exactly as passed; the class does no date arithmetic, so callers decide what zero or
     * negative values mean.
     */
    private long daysLeft;
    private boolean isProfessional;
    private String licenseId;
    private String email;

    public LicenseExpirationStruct(LicensedModule licensedModule, long daysLeft, boolean isPro) {
        this(licensedModule, daysLeft, isPro, "");
    }

    public LicenseExpirationStruct(LicensedModule licensedModule, long daysLeft, boolean isPro, String licensedNumber) {
        this(licensedModule, daysLeft, isPro, licensedNumber, "");
    }

    public LicenseExpirationStruct(LicensedModule licensedModule, long daysLeft, boolean isPro, String licensedNumber, String email) {
        this.licensedModule = licensedModule;
        this.daysLeft = daysLeft;
        this.isProfessional = isPro;
        // Goes through the public setter, so a subclass that overrides setLicenseId is called
        // during construction.
        setLicenseId(licensedNumber);
        this.email = email;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public long getDaysLeft() {
        return daysLeft;
    }

    public boolean isProfessional() {
        return isProfessional;
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getEmail() {
        return email;
    }
}
