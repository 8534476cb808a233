/*
 * Stores and reads test job executions, their transaction logs and hourly usage statistics through
 * the ExecutionsDBI SQL object, each call opening its own extension on the Jdbi held by the base
 * class. Saving a job splits its report into two JSON strings, the job summary and the suite
 * reports, written in one transaction. Cleanup starts at deleteTestJobs, which uses either an
 * explicit cutoff date or the configured day and count limits. Each deletion that removes rows
 * posts a ServerCleanUpMessage on the event bus and records an audit event with the requesting
 * user.
 */
package com.welvitro.ready.testserver.dbi;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.log.TransactionDataNotFoundException;
import com.welvitro.ready.testserver.model.ExecutionsDAO;
import com.welvitro.ready.testserver.model.TransactionDAO;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.JobCountStatistics;
import com.welvitro.ready.testserver.models.JobWaitStatistics;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;
import com.welvitro.ready.testserver.resource.execution.ServerCleanUpMessage;

import io.dropwizard.jersey.params.DateTimeParam;

import java.time.OffsetDateTime;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import org.jdbi.v3.core.Jdbi;
import org.joda.time.DateTime;

public class ExecutionsStorageDBI extends AbstractStorageDBI {
    private final TestServerConfiguration configuration;

    private AuditStorageDBI auditStorage;
    /**
     * Null fields are left out of the JSON, so when saveExecution clears the suite reports the
     * summary JSON has no reports field at all rather than a null one.
     */
    private ObjectMapper jsonMapper = (new ObjectMapper()).setSerializationInclusion(JsonInclude.Include.NON_NULL);

    @Inject
    public ExecutionsStorageDBI(Jdbi dbi, TestServerConfiguration configuration, AuditStorageDBI auditStorage) {
        super(dbi);
        this.configuration = configuration;
        this.auditStorage = auditStorage;
    }

    public long saveExecution(String uuid, String userName, long marker, TestJobReport testJobReport) throws JsonProcessingException {
        // The whole save runs in one transaction, and a JsonProcessingException thrown inside the
        // callback propagates out of inTransaction to the caller.
        return getDBI().inTransaction(handle -> {
            ExecutionsDBI executionsDBI = handle.attach(ExecutionsDBI.class);

            List<TestSuiteResultReport> testSuiteResultReports = testJobReport.getTestSuiteResultReports();
            // The suite reports are serialized first, while they are still attached to the job
            // report.
            String serializedTestSuiteResultReports = jsonMapper.writeValueAsString(testSuiteResultReports);
            try {
                // The reports are detached so the summary JSON holds only job-level data; without
                // this the reports would be stored twice.
                testJobReport.setTestSuiteResultReports(null);
                String serializedTestJobReport = jsonMapper.writeValueAsString(testJobReport);

                // Returns whatever the ExecutionsDBI insert returns for the new execution.
                return executionsDBI.saveExecution(uuid, marker, userName, serializedTestJobReport, serializedTestSuiteResultReports);
            } finally {
                // Restoring the list in finally leaves the caller's report unchanged even when
                // serialization or the insert throws.
                testJobReport.setTestSuiteResultReports(testSuiteResultReports);
            }
        });
    }

    public ExecutionsDAO getExecution(String uuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getExecution(uuid));
    }


    public TransactionDAO getTransactionByUuid(String uuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTransactionByUuid(uuid));
    }

    public TransactionDAO getTransactionByTransactionTime(String uuid, String time) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTransactionByTransactionTime(uuid, time));
    }

    /**
     * Unlike the lookups above, this throws TransactionDataNotFoundException when no transaction
     * matches the uuid and time, instead of returning null.
     */
    public String getTransactionData(String uuid, String time) {
        TransactionDAO transactionDAO = getTransactionByTransactionTime(uuid, time);
        if(transactionDAO == null) {
            throw new TransactionDataNotFoundException(uuid, time);
        }
        return transactionDAO.getTransactionLog();
    }

    public void saveTransactionLog(String transactionUuid, long executionCurrentId, String message, long transactionTime) {
        getDBI().useExtension(ExecutionsDBI.class, dbi -> dbi.saveTransactionLog(transactionUuid, executionCurrentId, message, transactionTime));
    }

    public List<TransactionDAO> getTransactionUuidForExecution(String uuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTransactionsForExecution(uuid));
    }

    public TestJobReport getTestJobReportByUuid(String uuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getExecutionReportByUuid(uuid));
    }

    public List<TestJobSummary> getTestJobSummaries(int maxResults, long marker) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTestJobSummaries(maxResults, marker));
    }

    public List<TestJobSummary> getTestJobSummaries(int marker) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTestJobSummaries(marker));
    }

    public int deleteExecutionsByDate(DateTime dateTime) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.deleteExecutionsByDate(dateTime));
    }

    public int deleteExecutionsByCount(int count) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.deleteExecutionsByMaxJobsToKeep(count));
    }

    public void savePeakStats(PeakUsageStatistics peakUsageStatistics) {
        // The value returned by the insert is discarded; only the side effect matters.
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.insertPeakStats(peakUsageStatistics.getFrom(), peakUsageStatistics.getQueued(), peakUsageStatistics.getRunning(), peakUsageStatistics.getMaxConcurrentJobs()));
    }

    public List<PeakUsageStatistics> getPeakStats(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getPeakUsageStats(from, to));
    }

    public void saveRunStats(OffsetDateTime from, int queued, int running) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.saveRunStats(from, queued, running));
    }

    public List<JobCountStatistics> getJobCountStatistics(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getJobCountStatistics(from, to));
    }

    public void saveWaitStats(OffsetDateTime date, long maxWaitTime, long avgWaitTime, int jobCount) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.saveWaitStats(date, maxWaitTime, avgWaitTime, jobCount));
    }

    public JobWaitStatistics getJobWaitStatistics(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getJobWaitStatistics(from, to));
    }

    /**
     * Applies the configured limits with no user, so any audit events are recorded with a null
     * user.
     */
    public int deleteTestJobs() {
        return deleteTestJobs(null, null);
    }

    /**
     * A null date selects the configured day and count limits; otherwise only executions before
     * the given date are removed and the count limit is not applied.
     */
    public int deleteTestJobs(UserDAO user, DateTimeParam dateTimeParam) {
        if(dateTimeParam == null) {
            return deleteByConfiguredLimits(user);
        } else {
            return deleteExecutionsBefore(user, dateTimeParam.get());
        }
    }

    /**
     * The age pass runs before the count pass, and their totals are summed; for example, 5 removed
     * by age plus 2 over the count limit returns 7.
     */
    private Integer deleteByConfiguredLimits(UserDAO user) {
        int deletedExecutions = deleteExecutionsOlderThanDays(user, getMaxDaysToKeep());
        return deletedExecutions + deleteExecutionsOverMaxCount(user, getMaxJobsToKeep());
    }

    private int deleteExecutionsOlderThanDays(UserDAO user, Integer maxDays) {
        // A missing limit or -1 turns the age limit off and deletes nothing.
        if(maxDays == null || maxDays == -1) {
            return 0;
        }

        // For example, maxDays 30 gives a cutoff 30 days before the current time.
        DateTime date = new DateTime().minusDays(maxDays);
        return deleteExecutionsBefore(user, date);
    }

    private int deleteExecutionsBefore(UserDAO user, DateTime date) {
        // A cutoff more than one day ahead of now is rejected with a 400 response; a cutoff within
        // the next day is still accepted.
        if(date.isAfter(DateTime.now().plusDays(1))) {
            throw new BadRequestException("The date/time provided is in the future ('" + date + "')");
        }

        int deleted = deleteExecutionsByDate(date);
        // The event bus is notified and an audit event recorded only when rows were removed, so a
        // pass that deletes nothing leaves no trace.
        if (deleted > 0) {
            EventBus.getEventBus().postAsync(new ServerCleanUpMessage(deleted));
            auditStorage.addEvent(AuditEvent.createDbCleanUpEvent(user, date, deleted));
        }
        return deleted;
    }

    private int deleteExecutionsOverMaxCount(UserDAO user, Integer maxCount) {
        // A missing limit or -1 turns the count limit off.
        if(maxCount == null || maxCount == -1) {
            return 0;
        }

        int deleted = deleteExecutionsByCount(maxCount);
        if(deleted > 0) {
            EventBus.getEventBus().postAsync(new ServerCleanUpMessage(deleted));
            // This audit event records the count limit where the age-based variant records the
            // cutoff date.
            auditStorage.addEvent(AuditEvent.createDbCleanUpEvent(user, maxCount.intValue(), deleted));
        }
        return deleted;
    }

    private Integer getMaxDaysToKeep() {
        return configuration.getMaxDaysToKeep();
    }

    private Integer getMaxJobsToKeep() {
        return configuration.getMaxJobsToKeep();
    }
}
