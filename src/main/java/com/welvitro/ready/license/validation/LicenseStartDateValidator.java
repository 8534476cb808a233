/*
 * Refuses installation while the current time is not yet past the license start date, and reports
 * that start date in the InvalidLicenseException message.
 */
package com.welvitro.ready.license.validation;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.exception.InvalidLicenseException;

import java.io.File;
import java.util.Date;

import javax.inject.Singleton;

@Singleton
public class LicenseStartDateValidator implements LicenseInstallationValidator {

    @Override
    public void validateLicense(File licenseFile, LicenseData licenseData) throws InvalidLicenseException {
        Date now = new Date();
        // before(now) is also false when the start equals the current instant, so a license
        // starting exactly now is still rejected.
        if (!licenseData.getLicenseStartDate().before(now)) {
            throw new InvalidLicenseException("Can't install " + licenseData.getLicensedModule()
                    + " license before start date. License is valid from : "
                    + licenseData.getLicenseStartDate().toString() + ". Please contact support : "
                    + "https://support.example/message/?prod=ReadyAPI");
        }
    }
}
