/*
 * Rejects installing a license whose data reports it as expired, throwing InvalidLicenseException
 * that names the licensed module; the license file argument is not read.
 */
package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;

import javax.inject.Singleton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class LicenseExpiredValidator implements LicenseInstallationValidator {

    private static Logger logger = LoggerFactory.getLogger(LicenseExpiredValidator.class);

    @Override
    public void validateLicense(File licenseFile, LicenseData licenseData) throws InvalidLicenseException {
        // Expiry is decided entirely by LicenseData.isExpired(); this check only turns that answer
        // into a refusal.
        if (licenseData.isExpired()) {
            throw new InvalidLicenseException("License file contains an expired license for " +
                    licenseData.getLicensedModule().getModernName() + ", it can't be installed");
        }
    }
}
