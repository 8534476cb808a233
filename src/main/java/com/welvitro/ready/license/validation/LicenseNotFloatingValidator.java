/*
 * Refuses to install a license whose protection type is floating and directs the user to a license
 * server instead; isFloating maps the stored type string onto the ProtectionLicenseType enum.
 */
package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.io.File;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseNotFloatingValidator implements LicenseInstallationValidator {

    private static Logger logger = LoggerFactory.getLogger(LicenseNotFloatingValidator.class);

    @Override
    public void validateLicense(File licenseFile, LicenseData licenseData) throws InvalidLicenseException {
        if (isFloating(licenseData)) {
            throw new InvalidLicenseException("Unable to apply floating license to " +
                    licenseData.getLicensedModule().getModernName() + ". Floating license should be installed on License Server.");
        }
    }

    private boolean isFloating(LicenseData licenseData) {
        String protectionLicenseType = licenseData.getProtectionLicenseType();
        // The type is lower-cased before the enum lookup, so a stored value such as FLOATING still
        // matches the constant floating; valueOf throws IllegalArgumentException for a string that
        // names no constant, and nothing here catches it.
        protectionLicenseType = protectionLicenseType != null ? protectionLicenseType.toLowerCase() : "";
        return ProtectionLicenseType.valueOf(protectionLicenseType) == ProtectionLicenseType.floating;
    }

}
