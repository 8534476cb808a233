/*
 * Quartz job that deletes stored test jobs through ExecutionsStorageDBI each time its trigger
 * fires, then logs how many were removed. GuiceJobFactory builds it and supplies the storage
 * through the injected constructor.
 */
package com.welvitro.ready.testserver.quartz;

import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;

import javax.inject.Inject;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatabaseCleanupJob implements Job {

    private static final Logger log = LoggerFactory.getLogger(DatabaseCleanupJob.class);
    private ExecutionsStorageDBI executionsStorage;

    @Inject
    public DatabaseCleanupJob(ExecutionsStorageDBI executionsStorage) {
        this.executionsStorage = executionsStorage;
    }

    @Override
    public void execute(JobExecutionContext jobExecutionContext) throws JobExecutionException {
        try {
            int jobsDeleted = executionsStorage.deleteTestJobs();
            log.debug("Deleted {} jobs.", jobsDeleted);
        } catch (Exception e) {
            log.error("Failed to delete jobs", e);
        }
    }
}
