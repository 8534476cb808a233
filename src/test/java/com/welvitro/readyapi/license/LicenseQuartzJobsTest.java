package com.welvitro.readyapi.license;

import com.google.inject.Guice;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.quartz.LicenseJobFactory;
import com.welvitro.readyapi.license.quartz.LicenseQuartzJobsScheduler;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.readyapi.license.token.LicenseUsageTokenRefresher;
import com.welvitro.readyapi.license.util.LicenseUtils;

import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.assertTrue;

/**
 * The server's licence jobs, the expiry warning and the licence token update, with the licence
 * state of the licence module and no licence installed.
 */
public class LicenseQuartzJobsTest {
    @After
    public void stopScheduler() throws Exception {
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void noJobsWithoutALicense() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("licence-jobs").toString());
        // the licence module as the test server installs it, for the TestEngine alone
        LicenseStateManager licenseStateManager = Guice.createInjector(new LicenseModule() {
            @Override
            protected List<LicensedModule> licenseModuleList() {
                return List.of(LicensedModule.TestEngine);
            }
        }).getInstance(LicenseStateManager.class);
        LicenseUtils licenseUtils = new LicenseUtils(licenseStateManager, new LicenseModuleConfiguration(LicensedModule.TestEngine));
        LicenseQuartzJobsScheduler jobs = new LicenseQuartzJobsScheduler(licenseUtils,
                new LicenseJobFactory(licenseUtils, new LicenseUsageTokenRefresher(new SlmLicenseState())));
        jobs.scheduleLicenseExpirationJob();
        jobs.scheduleLicenseTokenUpdateJob();
        assertTrue(StdSchedulerFactory.getDefaultScheduler().getJobGroupNames().isEmpty());
    }
}
