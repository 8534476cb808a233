/*
 * Quartz job, fired every minute, that asks the license usage token refresher from
 * GuiceResourceProvider to update the token. When the update returns false, it removes its own
 * trigger and job and posts the current license details on the EventBus, or an expiration message
 * with the error text if those details cannot be read.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.util.LicenseUtils;

import org.quartz.Job;
import org.quartz.JobExecutionContext;

public class LicenseTokenUpdateJob implements Job {
    @Override
    public void execute(JobExecutionContext context) {

        boolean result = GuiceResourceProvider.getLicenseUsageTokenRefresher().updateLicenseToken();
        if (!result) {
            // Removing the job first stops the minutely trigger, so no further refresh is tried
            // until the token job is scheduled again.
            QuartzJobsScheduler.deleteLicenseTokenUpdateJob();
            try {
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(
                    LicenseUtils.getLicenseDetails()));
            } catch (LicenseException e) {
                EventBus.getEventBus().postAsync(new LicenseExpirationMessage(e.getMessage()));
            }
        }
    }
}
