/*
 * Quartz job that warns about license expiry once a day at midnight during the 30 days before the
 * license runs out. Each run computes the remaining days, logs a warning and posts a
 * LicenseExpirationMessage asynchronously on the EventBus. On the calendar day of
 * warningTriggerEndDate, which QuartzJobsScheduler stores in the trigger's data map, it also posts
 * a LicenseDetailsMessage with null details. A LicenseException becomes an expiration message that
 * carries the exception text.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.util.LicenseUtils;

import java.util.Date;

import org.apache.commons.lang.time.DateUtils;
import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseExpirationJob implements Job {
    private static Logger logger = LoggerFactory.getLogger(LicenseExpirationJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) {
        try {
            int expiresInDays = LicenseUtils.calculateNumberOfDaysBeforeExpiration();
            // The merged map combines JobDetail and trigger data; the end date is put only on the
            // trigger, so the JobDetail map alone would not contain it.
            JobDataMap jobDataMap = jobExecutionContext.getMergedJobDataMap();
            Date warningTriggerEndDate = (Date) jobDataMap.get("warningTriggerEndDate");
            String message = "License is expiring in " + expiresInDays + " days.";
            logger.warn(message);
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(message));
            if (isWarningDay(warningTriggerEndDate)) {
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(null));
            }
        } catch (LicenseException e) {
            logger.warn(e.getMessage());
            EventBus.getEventBus().postAsync(new LicenseExpirationMessage(e.getMessage()));
        }
    }

    /**
     * isSameDay ignores the time of day, so a run at 00:00 matches an end date of 12:00 on the
     * same calendar day; a null date makes DateUtils throw IllegalArgumentException.
     */
    private boolean isWarningDay(Date warningTriggerEndDate) {
        return DateUtils.isSameDay(new Date(), warningTriggerEndDate);
    }
}
