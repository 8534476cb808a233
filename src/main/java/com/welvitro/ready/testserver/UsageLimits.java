/*
 * Works out how many test jobs may run at once from the license for the test engine module,
 * falling back to the configured value.
 */
package com.welvitro.ready.testserver;

import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.config.TestServerConfiguration;

import com.jp.protection.pub.License;

import javax.inject.Inject;

public class UsageLimits {
    static final String MAX_CONCURRENT_JOBS_PROPERTY = "maxConcurrentJobs";
    private final TestServerConfiguration configuration;
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public UsageLimits(TestServerConfiguration configuration, LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.configuration = configuration;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    /**
     * With a valid license, the license property maxConcurrentJobs wins, and the configured value
     * is used only when that property is absent; for example, no property and a configured 5 gives
     * 5. Without a valid license the result is 0. A non-numeric property makes parseInt throw
     * NumberFormatException.
     */
    public int getAllowedConcurrentJobs() {
        int maxConcurrentJobs;
        LicenseManagerService licenseManager = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);
        if (licenseManager.isLicenseValid()) {
            License properties = ((LicenseData) licenseManager.getLicenseInfo()).getLicense();
            maxConcurrentJobs = Integer.parseInt(properties.getProperty(MAX_CONCURRENT_JOBS_PROPERTY, String.valueOf(configuration.getMaxConcurrentJobs())));
        } else {
            maxConcurrentJobs = 0;
        }
        return maxConcurrentJobs;
    }
}
