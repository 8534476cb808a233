/*
 * Maps the library's license types to the application's LicenseType. Only trial maps to TRIAL,
 * renewal, standard and floating map to PROFESSIONAL, and a null argument throws from the switch.
 */
package com.welvitro.ready.license.protection;

import com.welvitro.ready.license.LicenseType;

public enum ProtectionLicenseType {
	trial, renewal, standard, floating;

	public static LicenseType getOldLicenseType(ProtectionLicenseType type) {
		switch (type) {
			case trial:
                return LicenseType.TRIAL;
			case renewal:
			case standard:
			case floating:
                return LicenseType.PROFESSIONAL;
			default:
				return null;
		}
	}
}
