package com.welvitro.readyapi.license.quartz;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.readyapi.license.util.LicenseUtils;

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

@Singleton
public class LicenseQuartzJobsScheduler {
    private static final Logger logger = LoggerFactory.getLogger(LicenseQuartzJobsScheduler.class);

    private final LicenseUtils licenseUtils;
    private final LicenseJobFactory licenseJobFactory;

    @Inject
    public LicenseQuartzJobsScheduler(LicenseUtils licenseUtils, LicenseJobFactory licenseJobFactory) {
        this.licenseUtils = licenseUtils;
        this.licenseJobFactory = licenseJobFactory;
        licenseJobFactory.setJobsScheduler(this);
    }

    public void scheduleLicenseExpirationJob() {
        try {
            OffsetDateTime licenseExpirationDate = licenseUtils.getLicenseExpirationDate();
            logger.info("scheduling license expiration job");
            OffsetDateTime warningDate = licenseExpirationDate.minusDays(30);
            var triggerStartDate = new Date(warningDate.toInstant().toEpochMilli());
            var triggerEndDate = new Date(licenseExpirationDate.toInstant().toEpochMilli());
            JobKey jobKey = new JobKey("LicenseExpirationJob", "ReadyApiLicenseClient");
            JobDetail job = JobBuilder.newJob(LicenseExpirationJob.class)
                    .withIdentity(jobKey)
                    .build();
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity("LicenseExpirationTrigger", "ReadyApiLicenseClient")
                    .startAt(triggerStartDate)
                    .endAt(triggerEndDate)
                    .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0)
                            .withMisfireHandlingInstructionDoNothing())
                    .build();

            trigger.getJobDataMap().put("warningTriggerEndDate", triggerEndDate);

            scheduleJobWithTrigger(job, trigger);
        } catch (LicenseException ex) {
            logger.error("Missing License Details, scheduleLicenseExpirationJob would be skipped");
        }
    }

    public void scheduleLicenseTokenUpdateJob() {
        if (licenseUtils.getLicenseInfo() == null) {
            logger.error("Missing License Details, scheduleLicenseTokenUpdateJob would be skipped");
            return;
        }
        logger.info("scheduling license token job");
        JobKey jobKey = new JobKey("LicenseTokenUpdateJob", "ReadyApiLicenseClient");
        JobDetail job = JobBuilder.newJob(LicenseTokenUpdateJob.class)
                .withIdentity(jobKey)
                .build();
        Trigger trigger = TriggerBuilder.newTrigger()
                .withIdentity("LicenseTokenUpdateTrigger", "ReadyApiLicenseClient")
                .startAt(Date.from(Instant.now().plus(1, ChronoUnit.MINUTES))) // executing token refresher in the first time after 1 min
                .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever())
                .build();
        scheduleJobWithTrigger(job, trigger);
    }

    public void deleteLicenseExpirationJob() {
        logger.info("deleting the job: {}", "LicenseExpirationJob");
        deleteJob("LicenseExpirationJob", "LicenseExpirationTrigger");
    }

    public void deleteLicenseTokenUpdateJob() {
        logger.info("deleting the job: {}", "LicenseTokenUpdateJob");
        deleteJob("LicenseTokenUpdateJob", "LicenseTokenUpdateTrigger");
    }

    private Scheduler getScheduler() throws SchedulerException {
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        // A host program that already runs the default scheduler builds every job with its own factory.
        if (!scheduler.isStarted()) {
            scheduler.setJobFactory(licenseJobFactory);
            scheduler.start();
        }

        return scheduler;
    }

    private void scheduleJobWithTrigger(JobDetail job, Trigger trigger) {
        Scheduler scheduler = null;
        try {
            scheduler = getScheduler();
            scheduler.scheduleJob(job, trigger);
        } catch (SchedulerException e) {
            logger.error(String.format("Failed to schedule job: %s", trigger.getKey()), e);
            rescheduleTrigger(trigger, scheduler);
        }
    }

    private static void rescheduleTrigger(Trigger trigger, Scheduler scheduler) {
        try {
            if (scheduler != null) {
                scheduler.rescheduleJob(trigger.getKey(), trigger);
            }
        } catch (SchedulerException e) {
            logger.error(String.format("Unable to modify trigger for: %s", trigger.getKey()), e);
        }
    }

    private void deleteJob(String jobName, String triggerName) {
        TriggerKey licenseExpirationTriggerKey = TriggerKey.triggerKey(triggerName, "ReadyApiLicenseClient");
        JobKey licenseExpirationJobKey = JobKey.jobKey(jobName, "ReadyApiLicenseClient");
        try {
            Scheduler scheduler = getScheduler();
            Trigger licenseExpirationTrigger = scheduler.getTrigger(licenseExpirationTriggerKey);
            if (licenseExpirationTrigger == null) {
                return;
            }

            scheduler.pauseTrigger(licenseExpirationTriggerKey);
            scheduler.unscheduleJob(licenseExpirationTriggerKey);
            scheduler.deleteJob(licenseExpirationJobKey);
        } catch (SchedulerException e) {
            logger.error(String.format("Failed to delete the trigger: %s", triggerName), e);
        }
    }
}
