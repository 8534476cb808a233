/*
 * Rejects a renewal license when the module it names has no existing license that can be renewed.
 * The license manager service factory must be injected through the setter before validateLicense
 * runs, and the license file argument is never read.
 */
package com.welvitro.ready.license.validation;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;

public class RenewalLicenseValidator implements LicenseInstallationValidator {

    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Override
    public void validateLicense(File license, LicenseData licenseData) throws InvalidLicenseException {
        String productID = licenseData.getProductID();
        // Licenses with no product ID, or not marked as renewals, pass without any check.
        if (productID != null && licenseData.isRenewal()) {
            final LicensedModule licensedModule = LicensedModule.getLicensedModuleForName(productID);
            // The product ID is mapped to a module, and that module's own license manager service
            // decides whether a renewal is possible.
            if (!licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule).canRenew()) {
                throw new InvalidLicenseException("Can't install the " + licensedModule + " renewal license because there is no existing license for that module");
            }
        }
    }
}
