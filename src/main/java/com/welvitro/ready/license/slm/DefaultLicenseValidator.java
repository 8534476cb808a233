/*
 * Adapts LicenseManagerService to LicenseValidator: validity comes straight from the manager, and
 * trial availability is computed by LicenseUtil from the manager's licensed module.
 */
package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ui.style.disabled.LicenseValidator;

public class DefaultLicenseValidator implements LicenseValidator {
    LicenseManagerService licenseManagerService;
    public DefaultLicenseValidator(LicenseManagerService licenseManagerService){
        this.licenseManagerService = licenseManagerService;
    }

    @Override
    public boolean isValid() {
        return licenseManagerService.isLicenseValid();
    }

    @Override
    public boolean isTrialAvailable() {
        return LicenseUtil.isTrialActivationAvailable(licenseManagerService.getLicensedModule());
    }
}
