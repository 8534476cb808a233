package com.welvitro.analytics.api;

/**
 * The licence of one tool, as the analytics events report it.
 */
public class LicenseDetails {
    private final String licenseId;
    private final String licenseType;

    public LicenseDetails(String licenseId, String licenseType) {
        this.licenseId = licenseId;
        this.licenseType = licenseType;
    }

    @Override
    public String toString() {
        return licenseType + ":" + licenseId;
    }
}
