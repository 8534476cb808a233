/*
 * Quartz job, registered by QuartzJobsScheduler to fire hourly, that asks the executions storage
 * from GuiceResourceProvider to delete test jobs and logs how many were removed.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.testserver.GuiceResourceProvider;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCleanupJob implements Job {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseCleanupJob.class);

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        // A failed deletion is logged here and not rethrown to Quartz, so the trigger keeps its
        // hourly schedule.
        try {
            int numDeleted = GuiceResourceProvider.getExecutionsStorageDBI().deleteTestJobs();
            logger.debug("Deleted {} jobs.", numDeleted);
        } catch (Exception ex) {
            logger.error("Failed to delete jobs", ex);
        }
    }
}
