package com.welvitro.ready.testserver.util;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.models.LicenseDetails;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

/**
 * Static helpers over the TestEngine license.
 */
public class LicenseUtils {
    private static final String MISSING_LICENSE_MESSAGE = "Missing License Details";

    private LicenseUtils() {
        //utility class -> constructor is hidden
    }

    /**
     * Constructs a {@link LicenseDetails} instance representing the license details.
     *
     * @return {@link LicenseDetails} instance.
     * @throws LicenseException if there is no valid license.
     */
    public static LicenseDetails getLicenseDetails() throws LicenseException {
        var licenseInfo = getLicenseInfo();

        // Only a fixed license depends on the usage token; every other license counts as active
        // whenever its details can be read.
        boolean active = !licenseInfo.isFixedLicense()
                || GuiceResourceProvider.getLicenseUsageTokenRefresher().isTokenActive();

        return new LicenseDetails()
                .licensedModule(licenseInfo.getLicensedModule().name())
                .userName(licenseInfo.getName())
                .organization(licenseInfo.getOrganization())
                .startDate(licenseInfo.getLicenseStartDate().toInstant().atOffset(ZoneOffset.UTC))
                .expireDate(licenseInfo.getExpirationDate().toInstant().atOffset(ZoneOffset.UTC))
                .licenseId(licenseInfo.getLicenseId())
                .professional(licenseInfo.isProfessionalLicense())
                .fixed(licenseInfo.isFixedLicense())
                .expired(licenseInfo.isExpired())
                .trial(licenseInfo.isTrial())
                .maxConcurrentJobs(GuiceResourceProvider.getUserLimits().getAllowedConcurrentJobs())
                .active(active);
    }

    /**
     * @return license info.
     * @throws LicenseException if there is no valid license.
     */
    public static LicenseInfo getLicenseInfo() throws LicenseException {
        // Both an absent license and null info throw the same LicenseException message.
        LicenseManagerService licenseManagerService = getLicenseManagerService();
        if (!licenseManagerService.isLicensePresent()) {
            throw new LicenseException(MISSING_LICENSE_MESSAGE);
        }

        LicenseInfo info = licenseManagerService.getLicenseInfo();
        if (info == null) {
            throw new LicenseException(MISSING_LICENSE_MESSAGE);
        }
        return info;
    }

    private static LicenseManagerService getLicenseManagerService() {
        return GuiceResourceProvider.getLicenseManagerServiceFactory().getLicenseManagerServiceForModule(LicensedModule.TestEngine);
    }

    /**
     * @return true if there is no valid license
     */
    private static boolean isLicenseInvalid() {
        return !getLicenseManagerService().isLicenseValid();
    }

    /**
     * @return true if there is no valid license or it's not active
     */
    public static boolean hasNoActiveLicense() {
        try {
            return isLicenseInvalid() || !getLicenseDetails().isActive();
        } catch (LicenseException e) {
            return true;
        }
    }

    /**
     * Calculate the number of days before the license expires.
     *
     * @return the number of days.
     * @throws LicenseException if there is no valid license.
     */
    public static int calculateNumberOfDaysBeforeExpiration() throws LicenseException {
        OffsetDateTime licenseExpirationDate = getLicenseExpirationDate();
        // Whole days from today to the expiry date, e.g. 2 when the license ends two days from
        // now. The value is 0 on the last day and negative once expired.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), licenseExpirationDate.toLocalDate());
    }

    /**
     * @return the license expiration date
     * @throws LicenseException if there is no valid license.
     */
    public static OffsetDateTime getLicenseExpirationDate() throws LicenseException {
        return getLicenseInfo().getExpirationDate().toInstant().atOffset(ZoneOffset.UTC);
    }
}
