/*
 * Declares the Jdbi SQL-object statements for test executions, their transaction logs, usage
 * statistics and stored report files. Jdbi binds each parameter to the SQL placeholder named in
 * its @Bind and maps rows with the registered mapper. The generated id returned by saveExecution
 * is the value later passed as executionId to saveTransactionLog and storeReport. Lookups by
 * execution uuid turn it into that id through a subquery. The statistics tables are written as
 * periodic samples and read back grouped by hour or aggregated over a time range.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.ExecutionsDAO;
import com.welvitro.ready.testserver.model.TransactionDAO;
import com.welvitro.ready.testserver.models.JobCountStatistics;
import com.welvitro.ready.testserver.models.JobWaitStatistics;
import com.welvitro.ready.testserver.models.PeakUsageStatistics;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary;

import java.time.OffsetDateTime;
import java.util.List;

import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.statement.GetGeneratedKeys;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;
import org.joda.time.DateTime;

public interface ExecutionsDBI {

    @SqlUpdate( "INSERT INTO execution (uuid, user_id, status, summary, report) " +
            "VALUES (:executionId, :userId, :status, :summary, :report)")
    @GetGeneratedKeys
    long saveExecution(
            @Bind("executionId") String executionId, @Bind("userId") long userId,
            @Bind("status") String status, @Bind("summary") String summary,
            @Bind("report") String report
    );

    /**
     * executionId is the execution row's numeric id, not its uuid, because the reads below match
     * execution_id against execution.id.
     */
    @SqlUpdate("INSERT INTO transaction (uuid, execution_id, log, transaction_time) " +
            " VALUES (:transactionId, :executionId, :transactionLog, :transactionTime)")
    void saveTransactionLog(
            @Bind("transactionId") String transactionId,
            @Bind("executionId") long executionId,
            @Bind("transactionLog") String transactionLog,
            @Bind("transactionTime") long transactionTime);

    /**
     * If several rows share the uuid, the newest by created_at wins; an execution whose user_id
     * has no users row is not returned.
     */
    @SqlQuery("SELECT e.id, e.uuid, u.username, e.status FROM execution e JOIN users u on u.id = e.user_id WHERE uuid = :executionUuid ORDER BY created_at DESC LIMIT 1")
    @RegisterRowMapper(ExecutionMapper.class)
    ExecutionsDAO getExecution(@Bind("executionUuid") String executionUuid);

    /**
     * The subquery resolves the uuid to an id; when no execution matches, the comparison is never
     * true and the list comes back empty.
     */
    @SqlQuery(" SELECT id, uuid, execution_id, log, created_at, transaction_time  FROM transaction WHERE execution_id = (SELECT id FROM execution WHERE uuid = :executionUuid )")
    @RegisterRowMapper(TransactionsMapper.class)
    List<TransactionDAO> getTransactionsForExecution(@Bind("executionUuid") String executionUuid);

    /**
     * Requiring both uuids means a transaction uuid given with the wrong execution uuid finds
     * nothing.
     */
    @SqlQuery("SELECT id, uuid, execution_id, log, created_at, transaction_time  FROM transaction WHERE uuid = :transactionUuid AND execution_id = (SELECT id FROM execution WHERE uuid = :executionUuid )")
    @RegisterRowMapper(TransactionsMapper.class)
    TransactionDAO getTransactionByUuid(
            @Bind("executionUuid") String executionUuid,
            @Bind("transactionUuid") String transactionUuid
    );

    /**
     * Only the summary and report JSON columns are read, from the newest row with this uuid.
     */
    @SqlQuery("SELECT summary, report FROM execution WHERE uuid = :executionUuid ORDER BY created_at DESC LIMIT 1")
    @RegisterRowMapper(TestJobReportMapper.class)
    TestJobReport getExecutionReportByUuid(@Bind("executionUuid") String executionUuid);

    /**
     * Lists one user's summaries newest first, capped at limit rows.
     */
    @SqlQuery("SELECT summary FROM execution WHERE user_id = :userId ORDER BY created_at DESC LIMIT :limit")
    @RegisterRowMapper(TestJobSummaryMapper.class)
    List<TestJobSummary> getTestJobSummaries(@Bind("limit") int limit, @Bind("userId") long userId);

    /**
     * Same as the overload above but across all users.
     */
    @SqlQuery("SELECT summary FROM execution  ORDER BY created_at DESC LIMIT :limit")
    @RegisterRowMapper(TestJobSummaryMapper.class)
    List<TestJobSummary> getTestJobSummaries(@Bind("limit") int limit);

    /**
     * The backslash escapes '<' so that Jdbi's statement templating does not read it as the start
     * of an attribute.
     */
    @SqlUpdate( "DELETE FROM execution WHERE created_at \\< :deleteBefore" )
    int deleteExecutionsByDate(@Bind("deleteBefore") DateTime deleteBefore);


    /**
     * Keeps the maxJobsToKeep newest executions and deletes the rest; with 10 rows and a limit of
     * 3, 7 are deleted and 7 is returned.
     */
    @SqlUpdate("DELETE FROM execution WHERE ID NOT IN " +
            "(SELECT ID FROM execution ORDER BY CREATED_AT DESC LIMIT :maxJobsToKeep)")
    int deleteExecutionsByMaxJobsToKeep(@Bind("maxJobsToKeep") int maxJobsToKeep);

    /**
     * Buckets samples by calendar hour and keeps each column's maximum; samples at 10:05 and 10:40
     * with running 2 and 5 yield one 10 o'clock row with running 5. BETWEEN includes both ends.
     */
    @SqlQuery("SELECT extract(YEAR from timestamp) as year, extract(MONTH from timestamp) as month, extract(DAY from " +
            "timestamp) as day, extract(HOUR from timestamp) as hour, MAX(running) as running, MAX(queued) as " +
            "queued, MAX(license_limit) as license_limit\n" +
            "FROM peak_stats WHERE timestamp BETWEEN :from AND :to GROUP BY year, month, day, hour " +
            "ORDER BY year, month, day, " +
            "hour")
    @RegisterRowMapper(PeakUsageStatisticsMapper.class)
    List<PeakUsageStatistics> getPeakUsageStats(@Bind("from") OffsetDateTime fromTime,
                                                @Bind("to") OffsetDateTime toTime);

    /**
     * The sample's timestamp comes from the from parameter, and maxConcurrentJobs fills
     * license_limit.
     */
    @SqlUpdate("INSERT INTO peak_stats (timestamp, queued, running, license_limit) " +
            "values (:from, :queued, :running, :maxConcurrentJobs)")
    int insertPeakStats(@Bind( "from") OffsetDateTime fromTime, @Bind( "queued") int queued, @Bind( "running") int running, @Bind("maxConcurrentJobs") int maxConcurrentJobs);

    /**
     * Stores one point-in-time sample of running and queued job counts.
     */
    @SqlUpdate("INSERT INTO run_stats (timestamp, running, queued) " +
            "values (:timestamp,  :running, :queued)")
    int saveRunStats(
            @Bind("timestamp") OffsetDateTime mark,
            @Bind("running") int runningSum,
            @Bind("queued") int size);

    /**
     * Unlike peak stats, values in an hour are summed: samples of running 2 and 3 in the same hour
     * report 5.
     */
    @SqlQuery("SELECT extract(YEAR from timestamp) as year, extract(MONTH from timestamp) as month, extract(DAY from " +
            "timestamp) as day, extract(HOUR from timestamp) as hour, SUM(running) as running, SUM(queued) as queued FROM run_stats " +
            "WHERE timestamp BETWEEN :from AND :to GROUP BY year, month, day, hour ORDER BY year, month, day, hour")
    @RegisterRowMapper(JobCountStatisticsMapper.class)
    List<JobCountStatistics> getJobCountStatistics(@Bind("from") OffsetDateTime from,
                                                   @Bind("to") OffsetDateTime to);

    /**
     * Each row carries a sum and a count instead of an average, so averages over any range can be
     * weighted correctly.
     */
    @SqlUpdate("INSERT INTO wait_stats (timestamp, wait_max, wait_sum, wait_count) " +
            "values (:timestamp,  :waitMax, :waitSum, :waitCount)")
    int saveWaitStats(
            @Bind("timestamp") OffsetDateTime timestamp,
            @Bind("waitMax") long waitMax,
            @Bind("waitSum") long waitSum,
            @Bind("waitCount") int waitCount);

    /**
     * Returns a single row for the whole range; rows with sums 300 and 100 and counts 3 and 1 give
     * wait_avg 400/4 = 100, not the average of the per-row averages. The range bounds are echoed
     * back as since and till.
     */
    @SqlQuery("SELECT MAX(wait_max) as wait_max, SUM(wait_sum) / SUM(wait_count) as wait_avg, :from as since, :to as till " +
            "FROM wait_stats WHERE timestamp BETWEEN :from AND :to ")
    @RegisterRowMapper(JobWaitStatisticsMapper.class)
    JobWaitStatistics getJobWaitStatistics(@Bind("from") OffsetDateTime from,
                                           @Bind("to") OffsetDateTime to);

    /**
     * Links the binary report to the execution's numeric id.
     */
    @SqlUpdate("INSERT INTO report (execution_id, report_data) VALUES (:executionId, :bytes)")
    int storeReport(@Bind("executionId") long executionId, @Bind("bytes") byte[] bytes);

    /**
     * Maps report_data through PdfReportMapper.
     */
    @SqlQuery("SELECT report_data FROM report WHERE execution_id = :executionId")
    @RegisterRowMapper(PdfReportMapper.class)
    PdfReport getReportByExecutionId(@Bind("executionId") long executionId);

    /**
     * Same lookup as above, resolving the uuid to the execution id through a subquery.
     */
    @SqlQuery("SELECT report_data FROM report WHERE execution_id = (select id from execution where uuid=:executionUuid)")
    @RegisterRowMapper(PdfReportMapper.class)
    PdfReport getReportByExecutionUuid(@Bind("executionUuid") String executionUuid);
}
