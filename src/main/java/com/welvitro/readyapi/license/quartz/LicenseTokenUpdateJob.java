package com.welvitro.readyapi.license.quartz;

import com.google.inject.Inject;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.events.LicenseDetailsMessage;
import com.welvitro.readyapi.license.events.LicenseExpirationMessage;
import com.welvitro.readyapi.license.token.LicenseUsageTokenRefresher;
import com.welvitro.readyapi.license.util.LicenseUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class LicenseTokenUpdateJob implements Job {
    public static final String MISSING_LICENSE_DETAILS = "Missing License Details";
    private final LicenseQuartzJobsScheduler jobsScheduler;
    private final LicenseUsageTokenRefresher licenseUsageTokenRefresher;
    private final LicenseUtils licenseUtils;

    @Inject
    public LicenseTokenUpdateJob(LicenseQuartzJobsScheduler jobsScheduler, LicenseUsageTokenRefresher licenseUsageTokenRefresher, LicenseUtils licenseUtils) {
        this.jobsScheduler = jobsScheduler;
        this.licenseUsageTokenRefresher = licenseUsageTokenRefresher;
        this.licenseUtils = licenseUtils;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        ModuleLicenseInfo licenseInfo = licenseUtils.getLicenseInfo();
        if (licenseInfo == null) {
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(MISSING_LICENSE_DETAILS));
            return;
        }

        if (!licenseUsageTokenRefresher.updateLicenseToken(licenseInfo)) {
            jobsScheduler.deleteLicenseTokenUpdateJob();
            EventBus.getEventBus().postAsync(new LicenseDetailsMessage(licenseUtils.getLicenseDetails()));
        }
    }
}
