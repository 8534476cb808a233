package com.welvitro.readyapi.license.quartz;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.readyapi.license.token.LicenseUsageTokenRefresher;
import com.welvitro.readyapi.license.util.LicenseUtils;

import org.quartz.Job;
import org.quartz.Scheduler;
import org.quartz.spi.JobFactory;
import org.quartz.spi.TriggerFiredBundle;

@Singleton
public final class LicenseJobFactory implements JobFactory {
    private final LicenseUtils licenseUtils;
    private final LicenseUsageTokenRefresher licenseUsageTokenRefresher;
    private LicenseQuartzJobsScheduler jobsScheduler;

    @Inject
    public LicenseJobFactory(LicenseUtils licenseUtils, LicenseUsageTokenRefresher licenseUsageTokenRefresher) {
        this.licenseUtils = licenseUtils;
        this.licenseUsageTokenRefresher = licenseUsageTokenRefresher;
    }

    final void setJobsScheduler(LicenseQuartzJobsScheduler jobsScheduler) {
        this.jobsScheduler = jobsScheduler;
    }

    @Override
    public final Job newJob(TriggerFiredBundle bundle, Scheduler scheduler) {
        Class<? extends Job> clazz = bundle.getJobDetail().getJobClass();
        if (LicenseExpirationJob.class.equals(clazz)) {
            return new LicenseExpirationJob(licenseUtils);
        }
        if (LicenseTokenUpdateJob.class.equals(clazz)) {
            return new LicenseTokenUpdateJob(jobsScheduler, licenseUsageTokenRefresher, licenseUtils);
        }
        throw new UnsupportedOperationException("Unknown Job class " + clazz.getCanonicalName());
    }
}
