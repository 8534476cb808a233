/*
 * Registers three recurring Quartz jobs in the group "TestEngine": a daily license-expiration
 * warning over the 30 days before expiry, a license-token refresh every minute and an hourly
 * database cleanup. Each public schedule method builds a JobDetail and a Trigger with fixed names
 * and hands them to scheduleJob. scheduleJob obtains the default scheduler with GuiceJobFactory
 * set, so the jobs get injected dependencies. The two license methods skip scheduling when license
 * data throws LicenseException. The delete methods look up the trigger by name and remove the
 * trigger and its job together.
 */
package com.welvitro.ready.testserver.quartz;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.testserver.util.LicenseUtils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Date;

import javax.inject.Singleton;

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
public class QuartzJobsScheduler {
    private static final Logger log = LoggerFactory.getLogger(QuartzJobsScheduler.class);

    /**
     * Every job and trigger key uses this group, so the names passed to removeJob must match those
     * used by the build methods, or no trigger is found.
     */
    private static final String testEngineGroup = "TestEngine";

    private static final String licenseExpirationJobName = "LicenseExpirationJob";
    private static final String licenseExpirationTriggerName = "LicenseExpirationTrigger";

    private static final String licenseTokenUpdateJobName = "LicenseTokenUpdateJob";
    private static final String licenseTokenUpdateTriggerName= "LicenseTokenUpdateTrigger";

    private static final String dbCleanupJobName = "DbCleanupJob";
    private static final String dbCleanupTriggerName = "DbCleanupTrigger";

    private Injector injector;
    private LicenseUtils licenseUtils;

    @Inject
    public QuartzJobsScheduler(Injector injector, LicenseUtils licenseUtils) {
        this.injector = injector;
        this.licenseUtils = licenseUtils;
    }

    /**
     * Called before every schedule or remove operation. getDefaultScheduler hands back the
     * existing default scheduler once one exists, and the job factory is set and start is called
     * again each time. Returns null when Quartz throws.
     */
    private Scheduler createScheduler(){
        Scheduler scheduler = null;

        try {
            scheduler = StdSchedulerFactory.getDefaultScheduler();
            scheduler.setJobFactory(injector.getInstance(GuiceJobFactory.class));
            scheduler.start();
        } catch (SchedulerException e) {
            log.error("error while creating the scheduler: ", e);
        }

        return scheduler;
    }

    private void scheduleJob(JobDetail jobDetail, Trigger trigger) {
        Scheduler scheduler = null;

        try {
            scheduler = createScheduler();
            // Stores the job and its trigger together; Quartz throws when either key is already in
            // the job store, which leads to the catch below.
            scheduler.scheduleJob(jobDetail, trigger);
        } catch (SchedulerException e) {

            try {
                //A possible cause of the Exception is that the trigger already exists.
                //Try to reschedule the job, to make sure that the trigger is up-to-date.
                scheduler.rescheduleJob(trigger.getKey(), trigger);
            } catch (SchedulerException e1) {
                log.error("Unable to modify trigger for: " + trigger.getKey(), e1);
            }
        }
    }

    /**
     * Removes the trigger first and then the job, both identified by name within the TestEngine
     * group.
     */
    private void removeJob(String jobName, String triggerName) {

        TriggerKey triggerKey = TriggerKey.triggerKey(triggerName, testEngineGroup);
        JobKey jobKey = JobKey.jobKey(jobName, testEngineGroup);

        try {
            Scheduler scheduler = createScheduler();
            // No trigger under this key means nothing is scheduled, so the job is left untouched
            // and the call returns.
            if (scheduler.getTrigger(triggerKey) == null) {
                return;
            }

            scheduler.pauseTrigger(triggerKey);
            scheduler.unscheduleJob(triggerKey);
            scheduler.deleteJob(jobKey);

        } catch (SchedulerException e) {
            log.error("Problem delete the trigger: ", e);
        }
    }

    public void scheduleLicenseExpirationJob(){

        try {
            OffsetDateTime licenseExpirationDate = licenseUtils.getLicenseExpirationDate();
            log.info("scheduling license expiration job");

            // Warnings start 30 days before expiry. For example, an expiry 45 days away gives a
            // start 15 days from now and about 30 midnight firings up to the expiry instant.
            OffsetDateTime fromDate = licenseExpirationDate.minusDays(30);
            Date startDate = new Date(fromDate.toInstant().toEpochMilli());
            Date endDate = new Date(licenseExpirationDate.toInstant().toEpochMilli());

            JobDetail job = buildLicenseExpirationJobDetail();
            Trigger trigger = buildLicenseExpirationTrigger(startDate, endDate);

            // LicenseExpirationJob reads this key to recognise the expiry day.
            trigger.getJobDataMap().put("warningTriggerEndDate", endDate);

            scheduleJob(job, trigger);
        } catch (LicenseException e) {
            log.error("Missing License Details, scheduleLicenseExpirationJob would be skipped");
        }
    }

    public void scheduleLicenseTokenUpdateJob(){

        try {
            // Called only for its LicenseException, which aborts scheduling when license
            // information is missing.
            licenseUtils.getLicenseInfo();
            log.info("scheduling license token job");

            JobDetail job = buildLicenseTokenUpdateJobDetail();
            Trigger trigger = buildLicenseTokenUpdateTrigger();

            scheduleJob(job, trigger);
        } catch (LicenseException e) {
            log.error("Missing License Details, scheduleLicenseTokenUpdateJob would be skipped");
        }
    }

    /**
     * Unlike the license jobs, cleanup is scheduled without any license check.
     */
    public void scheduleDatabaseCleanupJob() {

        log.info("scheduling database cleanup");
        JobDetail jobDetail = buildDbCleanupJobDetail();
        Trigger trigger = buildDbCleanupTrigger();
        scheduleJob(jobDetail, trigger);
    }

    public void deleteLicenseExpirationJob() {
        log.info("deleting the job: {}", licenseExpirationJobName);
        removeJob(licenseExpirationJobName, licenseExpirationTriggerName);
    }
    public void deleteLicenseTokenUpdateJob() {
        log.info("deleting the job: {}", licenseTokenUpdateJobName);
        removeJob(licenseTokenUpdateJobName, licenseTokenUpdateTriggerName);
    }

    /**
     * Fires daily at 00:00 between fromDate and endDate. Under the do-nothing misfire instruction,
     * firings missed while the scheduler was down are not replayed.
     */
    private CronTrigger buildLicenseExpirationTrigger(Date fromDate, Date endDate){

        return TriggerBuilder.newTrigger().withIdentity(licenseExpirationTriggerName, testEngineGroup)
                .startAt(fromDate)
                .endAt(endDate)
                .withSchedule(CronScheduleBuilder.dailyAtHourAndMinute(0, 0).withMisfireHandlingInstructionDoNothing())
                .build();
    }

    private JobDetail buildLicenseExpirationJobDetail(){
        JobKey jobKey = new JobKey(licenseExpirationJobName, testEngineGroup);

        JobDetail job = JobBuilder.newJob(LicenseExpirationJob.class)
                .withIdentity(jobKey)
                .build();

        return job;
    }

    private Trigger buildLicenseTokenUpdateTrigger(){
        // The first firing comes one minute after scheduling, then one every minute with no end
        // time.
        return TriggerBuilder.newTrigger().withIdentity(licenseTokenUpdateTriggerName, testEngineGroup)
                .startAt(Date.from(Instant.now().plus(1, ChronoUnit.MINUTES)))
                .withSchedule(SimpleScheduleBuilder.repeatMinutelyForever())
                .build();
    }

    private JobDetail buildLicenseTokenUpdateJobDetail(){
        JobKey jobKey = new JobKey(licenseTokenUpdateJobName, testEngineGroup);

        JobDetail job = JobBuilder.newJob(LicenseTokenUpdateJob.class)
                .withIdentity(jobKey)
                .build();

        return job;
    }

    private Trigger buildDbCleanupTrigger() {
        // Repeats hourly with no end time, starting one minute after scheduling.
        return TriggerBuilder.newTrigger().withIdentity(dbCleanupTriggerName, testEngineGroup)
                .withSchedule(SimpleScheduleBuilder.repeatHourlyForever())
                .startAt(Date.from(Instant.now().plus(1, ChronoUnit.MINUTES)))
                .build();
    }

    private JobDetail buildDbCleanupJobDetail() {
        JobKey jobKey = new JobKey(dbCleanupJobName, testEngineGroup);
        JobDetail job = JobBuilder.newJob(DatabaseCleanupJob.class)
                .withIdentity(jobKey)
                .build();
        return job;
    }
}
