/*
 * Daily warning job for an approaching license expiry: on each firing it computes the days left,
 * logs them and posts a LicenseExpirationMessage on the event bus. QuartzJobsScheduler stores the
 * expiry date in the trigger's data map under "warningTriggerEndDate". When that date is today,
 * the job also posts a LicenseDetailsMessage with null details. If a LicenseException is thrown,
 * its message text is what gets logged and posted.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.util.LicenseUtils;

import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.lang.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseExpirationJob implements Job {
    private static Logger log = LoggerFactory.getLogger(LicenseExpirationJob.class);
    private LicenseUtils licenseUtils;

    @Inject
    public LicenseExpirationJob(LicenseUtils licenseUtils) {
        this.licenseUtils = licenseUtils;
    }

    @Override
    public void execute(JobExecutionContext context) {
        LicenseExpirationMessage message = null;

        try {
            int expiresInDays = licenseUtils.calculateNumberOfDaysBeforeExpiration();
            // The merged map combines JobDetail and trigger data, which is how the end date put on
            // the trigger reaches the job.
            Date expirationDate = (Date) context.getMergedJobDataMap().get("warningTriggerEndDate");
            String logMessage = "License is expiring in " + expiresInDays + " days.";

            log.warn(logMessage);
            message = new LicenseExpirationMessage(logMessage);
            EventBus.getEventBus().postAsync(message);

            if (isExpiringToday(expirationDate)) {
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(null));
            }

        } catch (LicenseException e) {
            log.warn(e.getMessage());
            message = new LicenseExpirationMessage(e.getMessage());
            EventBus.getEventBus().postAsync(message);
        }
    }

    /**
     * Only the calendar day is compared, so an expiry at 23:59 matches a firing at 00:00 on the
     * same day.
     */
    private boolean isExpiringToday(Date expirationDate) {
        return DateUtils.isSameDay(new Date(), expirationDate);
    }
}
