/*
 * Static helper that registers and removes three Quartz jobs in one group: daily license
 * expiration warnings, a minutely license token refresh and an hourly database cleanup. Each
 * public schedule method builds a JobDetail and a trigger under fixed names and hands them to
 * scheduleJob, which gets the scheduler from StdSchedulerFactory and starts it on each call. The
 * fixed keys let the delete methods find the same entries later, and let a repeated schedule call
 * replace the stored trigger rather than fail. The two license jobs are skipped when license
 * details cannot be read.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.util.LicenseUtils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.Trigger;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzJobsScheduler {

    private static final Logger logger = LoggerFactory.getLogger(QuartzJobsScheduler.class);

    /**
     * deleteJob rebuilds keys from this group, so it must match the group the builders use or
     * deletion finds nothing.
     */
    private static final String GROUP_NAME = "TestEngine";
    private static final String EXPIRATION_JOB_NAME = "LicenseExpirationJob";
    private static final String EXPIRATION_TRIGGER_NAME = "LicenseExpirationTrigger";
    private static final String TOKEN_UPDATE_JOB_NAME = "LicenseTokenUpdateJob";
    private static final String TOKEN_UPDATE_TRIGGER_NAME = "LicenseTokenUpdateTrigger";
    private static final String DB_CLEANUP_JOB_NAME = "DbCleanupJob";
    private static final String DB_CLEANUP_TRIGGER_NAME = "DbCleanupTrigger";

    private QuartzJobsScheduler() {
    }

    /**
     * After the first call the factory returns the scheduler already registered under its
     * configured name, so every caller here works on the same instance; on failure the error is
     * logged and null is returned.
     */
    private static Scheduler startScheduler() {
        Scheduler scheduler = null;
        try {
            scheduler = new StdSchedulerFactory().getScheduler();
            scheduler.start();
        } catch (SchedulerException e) {
            logger.error("error while creating the scheduler: ", e);
        }

        return scheduler;
    }

    /**
     * scheduleJob throws when the job or trigger key already exists; the fallback then swaps the
     * stored trigger for the new one under the same key, so scheduling twice updates the timing
     * instead of adding a second entry.
     */
    private static void scheduleJob(JobDetail jobDetail, Trigger trigger) {
        Scheduler scheduler = null;
        try {
            scheduler = startScheduler();
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {
            try {
                scheduler.rescheduleJob(trigger.getKey(), trigger);
            } catch (SchedulerException e1) {
                logger.error("Unable to modify trigger for: " + trigger.getKey(), e1);
            }
        }
    }

    /**
     * With no trigger stored under the name, it returns before touching the job, so deleting a job
     * that was never scheduled is a no-op.
     */
    private static void deleteJob(String jobName, String triggerName) {
        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, GROUP_NAME);
        JobKey jobKey = JobKey.jobKey(jobName, GROUP_NAME);
        try {
            Scheduler scheduler = startScheduler();
            Trigger trigger = scheduler.getTrigger(triggerKey);
            if (trigger == null) {
                return;
            }
            // Pausing stops new firings while the trigger is removed; deleteJob then clears the
            // job under the key.
            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);
            scheduler.deleteJob(jobKey);
        } catch (SchedulerException e) {
            logger.error("Problem delete the trigger: ", e);
        }
    }

    /**
     * The trigger window runs from 30 days before the expiry instant up to that instant. For an
     * expiry at 12:00 on day D, the start is 12:00 on D-30, so the daily midnight firings run from
     * D-29 through D, 30 in all, and the run on D matches warningTriggerEndDate.
     */
    public static void scheduleLicenseExpirationJob() {
        try {
            OffsetDateTime expirationDate = LicenseUtils.getLicenseExpirationDate();
            logger.info("scheduling license expiration job");

            OffsetDateTime triggerRangeStartDate = expirationDate.minusDays(30);
            // Quartz triggers take java.util.Date, so both OffsetDateTime values are converted
            // through epoch milliseconds.
            Date warningTriggerStartDate = new Date(triggerRangeStartDate.toInstant().toEpochMilli());
            Date warningTriggerEndDate = new Date(expirationDate.toInstant().toEpochMilli());

            JobDetail jobDetail = buildExpirationJobDetail();
            Trigger trigger = buildExpirationTrigger(warningTriggerStartDate, warningTriggerEndDate);
            // The end date goes into the trigger's data map, which LicenseExpirationJob reads
            // through the merged map.
            trigger.getJobDataMap().put("warningTriggerEndDate", warningTriggerEndDate);
            scheduleJob(jobDetail, trigger);
        } catch (LicenseException e) {
            // An unreadable license leaves no expiration trigger in place, so no warnings are
            // sent.
            logger.error("Missing License Details, scheduleLicenseExpirationJob would be skipped");
        }
    }

    public static void scheduleLicenseTokenUpdateJob() {
        try {
            // Called only so that a LicenseException aborts scheduling when no license info can be
            // read; the result is not used.
            LicenseUtils.getLicenseInfo();
            logger.info("scheduling license token job");
            scheduleJob(buildTokenUpdateJobDetail(), buildTokenUpdateTrigger());
        } catch (LicenseException e) {
            logger.error("Missing License Details, scheduleLicenseTokenUpdateJob would be skipped");
        }
    }

    public static void scheduleDatabaseCleanupJob() {
        logger.info("scheduling database cleanup");
        scheduleJob(buildDbCleanupJobDetail(), buildDbCleanupTrigger());
    }


    public static void deleteLicenseExpirationJob() {
        logger.info("deleting the job: {}", EXPIRATION_JOB_NAME);
        deleteJob(EXPIRATION_JOB_NAME, EXPIRATION_TRIGGER_NAME);
    }

    public static void deleteLicenseTokenUpdateJob() {
        logger.info("deleting the job: {}", TOKEN_UPDATE_JOB_NAME);
        deleteJob(TOKEN_UPDATE_JOB_NAME, TOKEN_UPDATE_TRIGGER_NAME);
    }


    /**
     * Fires at 00:00 each day in the scheduler's default time zone, only between startAt and
     * endAt; with do-nothing misfire handling, a midnight missed while the scheduler was down is
     * skipped and the next scheduled midnight is used.
     */
    private static CronTrigger buildExpirationTrigger(Date startAt, Date endAt) {
        return (CronTrigger) TriggerBuilder.newTrigger()
                .withIdentity(EXPIRATION_TRIGGER_NAME, GROUP_NAME)
                .startAt(startAt)
                .endAt(endAt)
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0).withMisfireHandlingInstructionDoNothing())
                .build();
    }

    private static JobDetail buildExpirationJobDetail() {
        JobKey jobKey = new JobKey(EXPIRATION_JOB_NAME, GROUP_NAME);
        return JobBuilder.newJob(LicenseExpirationJob.class)
                .withIdentity(jobKey)
                .build();
    }

    /**
     * First firing is one minute after the trigger is built, then every minute with no end until
     * deleteLicenseTokenUpdateJob removes it.
     */
    private static Trigger buildTokenUpdateTrigger() {
        return TriggerBuilder.newTrigger()
                .withIdentity(TOKEN_UPDATE_TRIGGER_NAME, GROUP_NAME)
                .startAt(Date.from(Instant.now().plus(1, ChronoUnit.MINUTES)))
                .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever())
                .build();
    }

    private static JobDetail buildTokenUpdateJobDetail() {
        JobKey jobKey = new JobKey(TOKEN_UPDATE_JOB_NAME, GROUP_NAME);
        return JobBuilder.newJob(LicenseTokenUpdateJob.class)
                .withIdentity(jobKey)
                .build();
    }


    /**
     * First firing is one minute after the trigger is built, then every hour with no end and no
     * delete method.
     */
    private static Trigger buildDbCleanupTrigger() {
        return TriggerBuilder.newTrigger()
                .withIdentity(DB_CLEANUP_TRIGGER_NAME, GROUP_NAME)
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever())
                .startAt(Date.from(Instant.now().plus(1, ChronoUnit.MINUTES)))
                .build();
    }

    private static JobDetail buildDbCleanupJobDetail() {
        JobKey jobKey = new JobKey(DB_CLEANUP_JOB_NAME, GROUP_NAME);
        return JobBuilder.newJob(DatabaseCleanupJob.class)
                .withIdentity(jobKey)
                .build();
    }
}
