/*
 * Job fired every minute that refreshes the license usage token. When updateLicenseToken returns
 * false, the job removes its own job and trigger through QuartzJobsScheduler, so no further
 * firings occur, and posts the current license details on the event bus. A LicenseException is
 * posted as a LicenseExpirationMessage instead.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.license.LicenseUsageTokenRefresher;
import com.welvitro.ready.testserver.util.LicenseUtils;

import javax.inject.Inject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class LicenseTokenUpdateJob implements Job {
    private QuartzJobsScheduler scheduler;
    private LicenseUsageTokenRefresher tokenRefresher;
    private LicenseUtils licenseUtils;

    @Inject
    public LicenseTokenUpdateJob(QuartzJobsScheduler scheduler, LicenseUsageTokenRefresher tokenRefresher, LicenseUtils licenseUtils) {
        this.scheduler = scheduler;
        this.tokenRefresher = tokenRefresher;
        this.licenseUtils = licenseUtils;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        try {
            // A LicenseException from getLicenseInfo or from the refresh skips both the deletion
            // and the details message and lands in the catch below.
            if (!tokenRefresher.updateLicenseToken(licenseUtils.getLicenseInfo())) {
                scheduler.deleteLicenseTokenUpdateJob();
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(licenseUtils.getLicenseDetails()));
            }
        } catch (LicenseException e) {
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(e.getMessage()));
        }
    }
}
