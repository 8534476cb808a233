/*
 * Names the license kinds the protection layer reports and maps each to the older LicenseType:
 * trial becomes TRIAL, while renewal, standard and floating all become PROFESSIONAL.
 */
package com.welvitro.ready.license.protection;

import com.welvitro.ready.license.LicenseType;

public enum ProtectionLicenseType {
	trial, renewal, standard, floating;

    public static LicenseType getOldLicenseType(ProtectionLicenseType licenseType) {
        // A null argument throws NullPointerException at the switch before any case is reached.
        switch (licenseType) {
            case trial:
                return LicenseType.TRIAL;
            case standard:
            case floating:
            case renewal:
                return LicenseType.PROFESSIONAL;
            default:
                return null;
        }
    }
}
