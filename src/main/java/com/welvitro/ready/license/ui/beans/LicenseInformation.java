package com.welvitro.ready.license.ui.beans;

import com.welvitro.ready.license.protection.LicensedModule;

/**
 * A license code with the licensee it is allocated to.
 */
public class LicenseInformation {
    private final LicensedModule licensedModule;
    private final String licenseCode;
    private final String email;
    private final String firstName;
    private final String lastName;

    public LicenseInformation(LicensedModule licensedModule, String licenseCode, String email, String firstName, String lastName) {
        this.licensedModule = licensedModule;
        this.licenseCode = licenseCode;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public LicensedModule getLicensedModule() {
        return licensedModule;
    }

    public String getLicenseCode() {
        return licenseCode;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
