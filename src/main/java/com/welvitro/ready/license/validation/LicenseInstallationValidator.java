package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;

/**
 * One rule that a license read from a file must pass before it is installed.
 */
public interface LicenseInstallationValidator {
    void validateLicense(File licenseFile, LicenseData licenseData) throws InvalidLicenseException;
}
