package com.welvitro.readyapi.license.token;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.slm.SlmLicenseState;

/**
 * Keeps the server's license in use: the license token is renewed by the license server ping, so
 * the usage holds while a license is installed and the ping still holds its token.
 */
@Singleton
public class LicenseUsageTokenRefresher {
    private final SlmLicenseState slmLicenseState;

    @Inject
    public LicenseUsageTokenRefresher(SlmLicenseState slmLicenseState) {
        this.slmLicenseState = slmLicenseState;
    }

    public boolean updateLicenseToken(ModuleLicenseInfo licenseInfo) {
        return licenseInfo != null && slmLicenseState.hasLicense();
    }
}
