package com.welvitro.ready.license;

/**
 * Enum for product licensing
 */
public enum LicenseType {
    /**
     * Display names repeat: NAMED and FIXED share "Fixed User", SHARED and FLOATING share
     * "Floating", so a display name cannot identify one constant.
     */
    TRIAL("Trial"),
    PROFESSIONAL("Professional"),
    PERSONAL("Personal"),
    OPENSOURCE("Open Source"),
    ANY("Any"),
    NAMED("Fixed User"),
    SHARED("Floating"),
    FIXED("Fixed User"),
    FLOATING("Floating");

    private String licenseTypeName;

    LicenseType(String licenseTypeName) {
        this.licenseTypeName = licenseTypeName;
    }

    // looks up a type by its constant name, null if none matches
    public static LicenseType fromString(String t) {
        for ( LicenseType p : LicenseType.values() ) {
            // Exact, case-sensitive match, so "TRIAL" matches but "trial" and "Trial" both give
            // null.
            if ( p.name().equals(t) )
                return p;
        }
        return null;
    }

    // true for every type except TRIAL and ANY
    public boolean isCommercial() {
        return this == PROFESSIONAL || this == PERSONAL || this == FIXED || this == NAMED ||
                this == FLOATING || this == SHARED || this == OPENSOURCE;
    }

    public String getLicenseTypeName() {
        return licenseTypeName;
    }
}
