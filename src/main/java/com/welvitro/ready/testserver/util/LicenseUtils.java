/*
 * Reads the TestEngine module's license from the license manager and turns it into API-facing
 * details and simple checks. getLicenseInfo is the shared entry point: every other public method
 * goes through it or the same module service, so they face a LicenseException when no license is
 * present, which hasNoActiveLicense turns into true. Whether a license counts as active combines
 * the license type with the usage token refresher, and the concurrent job limit comes from
 * UsageLimits.
 */
package com.welvitro.ready.testserver.util;

import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.UsageLimits;
import com.welvitro.ready.testserver.license.LicenseUsageTokenRefresher;
import com.welvitro.ready.testserver.models.LicenseDetails;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import javax.inject.Inject;

public class LicenseUtils {
    private static final String MISSING_LICENSE_MESSAGE = "Missing License Details";

    private LicenseUsageTokenRefresher tokenRefresher;
    private UsageLimits usageLimits;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public LicenseUtils(final LicenseUsageTokenRefresher tokenRefresher,
                        final UsageLimits usageLimits,
                        final LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.tokenRefresher = tokenRefresher;
        this.usageLimits = usageLimits;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    public LicenseDetails getLicenseDetails() throws LicenseException {
        final var info = getLicenseInfo();
        // Licenses that are not fixed always count as active; a fixed license is active only while
        // the token refresher reports its usage token as active.
        final boolean isActive = !info.isFixedLicense() || tokenRefresher.isTokenActive();
        // Start and expiry dates are expressed at the UTC offset, and maxConcurrentJobs is taken
        // from UsageLimits rather than from the license info.
        return new LicenseDetails()
                .licensedModule(info.getLicensedModule().name())
                .userName(info.getName())
                .organization(info.getOrganization())
                .startDate(info.getLicenseStartDate().toInstant().atOffset(ZoneOffset.UTC))
                .expireDate(info.getExpirationDate().toInstant().atOffset(ZoneOffset.UTC))
                .licenseId(info.getLicenseId())
                .professional(info.isProfessionalLicense())
                .fixed(info.isFixedLicense())
                .expired(info.isExpired())
                .trial(info.isTrial())
                .maxConcurrentJobs(usageLimits.getAllowedConcurrentJobs())
                .active(isActive);
    }

    public LicenseInfo getLicenseInfo() throws LicenseException {
        final var licenseService = getTestEngineLicenseService();
        // An absent license and a present one whose info comes back null are both reported with
        // the same missing-license message.
        if (!licenseService.isLicensePresent()) {
            throw new LicenseException(MISSING_LICENSE_MESSAGE);
        }
        final var info = licenseService.getLicenseInfo();
        if (info == null) {
            throw new LicenseException(MISSING_LICENSE_MESSAGE);
        }

        return info;
    }

    private LicenseManagerService getTestEngineLicenseService() {
        return licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);
    }

    private boolean isLicenseInvalid() {
        return !getTestEngineLicenseService().isLicenseValid();
    }

    public boolean hasNoActiveLicense() {
        try {
            // Short-circuits: an invalid license returns true without building details, and any
            // LicenseException while loading details also yields true.
            return isLicenseInvalid() || !getLicenseDetails().isActive();
        } catch (LicenseException e) {
            return true;
        }
    }

    public int calculateNumberOfDaysBeforeExpiration() throws LicenseException {
        final var expirationDate = getLicenseExpirationDate();
        // Counts whole days from today's date in the system default zone to the expiry's UTC
        // calendar date; e.g. today the 10th and expiry on the 15th gives 5, and an expiry already
        // passed gives a negative number.
        return (int) ChronoUnit.DAYS.between(LocalDate.now(), expirationDate.toLocalDate());
    }

    public OffsetDateTime getLicenseExpirationDate() throws LicenseException {
        return getLicenseInfo().getExpirationDate().toInstant().atOffset(ZoneOffset.UTC);
    }
}
