/*
 * Wraps ExecutionsDBI calls in Jdbi handles and adds the logic around them: JSON serialization of
 * reports, not-found handling and deletion of old test jobs. Most methods attach the SQL object
 * only for the duration of one callback, while saving an execution runs inside a transaction.
 * Deletion either takes an explicit cutoff date or applies the configured retention limits by age
 * and by count. Every deletion that removes rows posts a ServerCleanUpMessage asynchronously and
 * records an audit event naming the acting user and the criterion used.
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
import com.welvitro.ready.testserver.resource.execution.ServerCleanUpMessage;

import io.dropwizard.jersey.params.DateTimeParam;

import java.time.OffsetDateTime;
import java.util.List;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import org.jdbi.v3.core.Jdbi;
import org.joda.time.DateTime;

public class ExecutionsStorageDBI extends AbstractStorageDBI {

    /**
     * Supplies the retention limits read on each retention run.
     */
    private final TestServerConfiguration configuration;
    /**
     * Receives a clean-up audit event after each deletion that removed at least one row.
     */
    private AuditStorageDBI auditStorage;

    /**
     * NON_NULL inclusion leaves null fields out of the JSON, which is what keeps the cleared suite
     * reports out of the stored summary.
     */
    private ObjectMapper objectMapper = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    @Inject
    public ExecutionsStorageDBI(Jdbi dbi, TestServerConfiguration configuration,
                                AuditStorageDBI auditStorage) {
        super(dbi);
        this.configuration = configuration;
        this.auditStorage = auditStorage;
    }


    /**
     * The report is split across two columns: the suite result reports go to report, and
     * everything else goes to summary. Returns the generated execution id.
     */
    public long saveExecution(String executionId, String status, long userId, TestJobReport report) throws JsonProcessingException {
        return getDBI().inTransaction( handle -> {
            ExecutionsDBI dbi = handle.attach(ExecutionsDBI.class);
            List testSuiteResultReports = report.getTestSuiteResultReports();
            // The report's suite list is cleared while the summary is written, so the caller's
            // object is modified until this try block ends.
            try {
                // the suite reports are stored separately from the summary
                String reportsJson = objectMapper.writeValueAsString(testSuiteResultReports);
                // With the field null, NON_NULL omits it from the summary JSON.
                report.setTestSuiteResultReports(null);
                return dbi.saveExecution(executionId, userId, status, objectMapper.writeValueAsString(report), reportsJson);
            } finally {
                // Restoring in finally hands the report back intact even if serialization or the
                // insert throws.
                report.setTestSuiteResultReports(testSuiteResultReports);
            }
        } );
    }

    public ExecutionsDAO getExecution(String executionUuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getExecution(executionUuid));
    }

    public TransactionDAO getTransactionByUuid(String executionUuid, String transactionUuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTransactionByUuid(executionUuid, transactionUuid));
    }

    public String getTransactionData(String executionUuid, String transactionUuid) {
        TransactionDAO transactionByUuid = getTransactionByUuid(executionUuid, transactionUuid);
        // A missing row for the uuid pair becomes a TransactionDataNotFoundException rather than a
        // null log.
        if (transactionByUuid == null) {
            throw new TransactionDataNotFoundException(executionUuid, transactionUuid);
        }
        return transactionByUuid.getTransactionLog();
    }

    public void saveTransactionLog(String transactionId, long executionId, String transactionLog, long transactionTime) {
        getDBI().useExtension(ExecutionsDBI.class,dbi -> dbi.saveTransactionLog(transactionId,executionId,transactionLog,transactionTime));
    }

    public List<TransactionDAO> getTransactionUuidForExecution(String executionUuid) {
        return getDBI().withExtension(ExecutionsDBI.class,dbi -> dbi.getTransactionsForExecution(executionUuid));
    }


    public TestJobReport getTestJobReportByUuid(String executionUuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getExecutionReportByUuid(executionUuid));
    }

    public List<TestJobSummary> getTestJobSummaries(int limit, long userId) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTestJobSummaries(limit, userId));
    }

    public List<TestJobSummary> getTestJobSummaries(int limit) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getTestJobSummaries(limit));
    }

    public int deleteExecutionsByDate(DateTime time) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.deleteExecutionsByDate(time));
    }

    public int deleteExecutionsByCount(int maxJobsToKeep) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.deleteExecutionsByMaxJobsToKeep(maxJobsToKeep));
    }

    /**
     * The update count returned by the insert is discarded.
     */
    public void savePeakStats(PeakUsageStatistics statistics) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.insertPeakStats(
                statistics.getFrom(),
                statistics.getQueued(),
                statistics.getRunning(),
                statistics.getMaxConcurrentJobs()
        ));
    }

    public List<PeakUsageStatistics> getPeakStats(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getPeakUsageStats(from, to));

    }

    public void saveRunStats(OffsetDateTime timestamp, int running, int queued) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.saveRunStats(timestamp, running, queued));
    }

    public List<JobCountStatistics> getJobCountStatistics(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getJobCountStatistics(from, to));
    }

    public void saveWaitStats(OffsetDateTime timestamp, long waitMax, long waitSum, int waitCount) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.saveWaitStats(timestamp, waitMax, waitSum, waitCount));
    }

    public JobWaitStatistics getJobWaitStatistics(OffsetDateTime from, OffsetDateTime to) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getJobWaitStatistics(from, to));
    }

    /**
     * Applies the configured retention policy with no acting user for the audit event.
     */
    public int deleteTestJobs() {
        return deleteTestJobs(null, null);
    }

    /**
     * A null date selects the retention policy, and any date deletes everything created before it.
     */
    public int deleteTestJobs(UserDAO dao, DateTimeParam dateToDeleteBefore) {
        return (dateToDeleteBefore == null) ? deleteByRetentionPolicy(dao) : deleteBeforeDate(dao, dateToDeleteBefore.get());
    }

    /**
     * Runs the age limit first and then the count limit, returning the combined total; with 30
     * days and 100 jobs, rows older than 30 days go first, then whatever remains is trimmed to the
     * newest 100.
     */
    private Integer deleteByRetentionPolicy(UserDAO dao) {
        return deleteByDaysToKeep(dao, getMaxDaysToKeep()) + deleteByCountToKeep(dao, getMaxJobsToKeep());
    }

    // a null or -1 limit means nothing is deleted
    private int deleteByDaysToKeep(UserDAO daoUser, Integer daysToKeep) {
        int deletedCount = 0;
        // daysToKeep 7 deletes executions created more than 7 days before now.
        if (daysToKeep != null && daysToKeep != -1) {
            deletedCount = deleteBeforeDate(daoUser, new DateTime().minusDays(daysToKeep));
        }
        return deletedCount;
    }

    private int deleteBeforeDate(UserDAO daoUser, DateTime dateToDeleteBefore) {
        // Cutoffs up to one day ahead of now are still accepted, and anything later is rejected as
        // a bad request.
        if (dateToDeleteBefore.isAfter(DateTime.now().plusDays(1))) {
            throw new BadRequestException("The date/time provided is in the future ('" + dateToDeleteBefore + "')");
        }
        int deletedCount = deleteExecutionsByDate(dateToDeleteBefore);
        // The notification and audit event are skipped when nothing was deleted.
        if (deletedCount > 0) {
            EventBus.getEventBus().postAsync(new ServerCleanUpMessage(deletedCount));
            auditStorage.addEvent(AuditEvent.createDbCleanUpEvent(daoUser, dateToDeleteBefore, deletedCount));
        }
        return deletedCount;
    }

    private int deleteByCountToKeep(UserDAO daoUser, Integer countToKeep) {
        int deletedCount = 0;
        // A null or -1 count disables this limit, mirroring the day-based limit.
        if (countToKeep != null && countToKeep != -1) {
            deletedCount = deleteExecutionsByCount(countToKeep);
            if (deletedCount > 0) {
                EventBus.getEventBus().postAsync(new ServerCleanUpMessage(deletedCount));
                // The audit event records the count limit instead of a date.
                auditStorage.addEvent(AuditEvent.createDbCleanUpEvent(daoUser, countToKeep, deletedCount));
            }
        }
        return deletedCount;
    }

    private Integer getMaxDaysToKeep() {
        return configuration.getMaxDaysToKeep();
    }

    private Integer getMaxJobsToKeep() {
        return configuration.getMaxJobsToKeep();
    }

    /**
     * Stores the report's raw bytes, and the insert's update count is discarded.
     */
    public void storeReport(long executionId, final PdfReport report) {
        getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.storeReport(executionId, report.getBytes()));
    }

    public PdfReport getReportByExecutionId(long executionId) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getReportByExecutionId(executionId));
    }

    public PdfReport getReportByExecutionUuid(String executionUuid) {
        return getDBI().withExtension(ExecutionsDBI.class, dbi -> dbi.getReportByExecutionUuid(executionUuid));
    }
}
