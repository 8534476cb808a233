package com.welvitro.readyapi.license.util;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/**
 * Reads the license of the server's module.
 */
@Singleton
public class LicenseUtils {
    private static final String MISSING_LICENSE_MESSAGE = "Missing License Details";

    private final LicenseStateManager licenseStateManager;
    private final LicenseModuleConfiguration licenseModuleConfiguration;

    @Inject
    public LicenseUtils(LicenseStateManager licenseStateManager, LicenseModuleConfiguration licenseModuleConfiguration) {
        this.licenseStateManager = licenseStateManager;
        this.licenseModuleConfiguration = licenseModuleConfiguration;
    }

    /**
     * Null when the module has no valid license.
     */
    public ModuleLicenseInfo getLicenseInfo() {
        LicenseManagerService licenseManager = licenseStateManager.getForModule(licenseModuleConfiguration.getLicensedModule());
        return licenseManager != null && licenseManager.isLicenseValid() ? licenseManager.getLicenseInfo() : null;
    }

    public LicenseStatusInformation getLicenseDetails() {
        return new LicenseStatusInformation(getLicenseInfo());
    }

    /**
     * Whole days from today to the expiry date: 0 on the last day, negative once expired.
     */
    public int calculateNumberOfDaysBeforeExpiration() throws LicenseException {
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), getLicenseExpirationDate().toLocalDate());
    }

    public OffsetDateTime getLicenseExpirationDate() throws LicenseException {
        ModuleLicenseInfo licenseInfo = getLicenseInfo();
        if (licenseInfo == null) {
            throw new LicenseException(MISSING_LICENSE_MESSAGE);
        }
        return licenseInfo.getExpirationDate().toInstant().atOffset(ZoneOffset.UTC);
    }
}
