/*
 * Jdbi SQL-object interface whose annotated methods Jdbi turns into statements, binding each @Bind
 * argument by name. It stores executions and their transaction logs, deletes old executions by age
 * or by count, and records samples in three statistics tables (peak_stats, run_stats, wait_stats)
 * that are read back grouped by hour or over a time window. Executions are looked up by their
 * uuid, while transactions reference an execution by its numeric id, which saveExecution returns.
 * Each query registers the row mapper that builds its model objects.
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

    @SqlUpdate("INSERT INTO execution (uuid, user_id, status, summary, report) VALUES (:executionId, :userId, :status, " +
    		":summary, :report)")
    @GetGeneratedKeys
    long saveExecution(@Bind("executionId") String uuid, @Bind("userId") long userId, @Bind("status") String status,
                       @Bind("summary") String summary, @Bind("report") String report);

    /**
     * executionId is the numeric id from saveExecution, not the execution's uuid.
     */
    @SqlUpdate("INSERT INTO transaction (uuid, execution_id, log, transaction_time)  " +
                "VALUES (:transactionId, :executionId, :transactionLog, :transactionTime)")
    void saveTransactionLog(@Bind("transactionId") String transactionId, @Bind("executionId") long executionId,
                            @Bind("transactionLog") String transactionLog, @Bind("transactionTime") long transactionTime);


    /**
     * If several executions share the uuid, sorting by created_at descending with LIMIT 1 returns
     * the newest; the join to users puts the username in place of user_id.
     */
    @SqlQuery("SELECT e.id, e.uuid, u.username, e.status " +
			"FROM execution e JOIN users u on u.id = e.user_id " +
		    "WHERE uuid = :executionUuid ORDER BY created_at DESC LIMIT 1")
    @RegisterRowMapper(ExecutionMapper.class)
    ExecutionsDAO getExecution(@Bind("executionUuid") String executionUuid);

    /**
     * A subquery resolves the uuid to the execution id, so this query needs no second round trip.
     */
    @SqlQuery(" SELECT id, uuid, execution_id, log, created_at, transaction_time " +
            " FROM transaction" +
            " WHERE execution_id = (SELECT id FROM execution WHERE uuid = :executionUuid )")
    @RegisterRowMapper(TransactionsMapper.class)
    List<TransactionDAO> getTransactionsForExecution(@Bind("executionUuid") String executionUuid);

    @SqlQuery("SELECT id, uuid, execution_id, log, created_at, transaction_time " +
                " FROM transaction" +
                " WHERE transaction_time = :transactionTime AND execution_id = (SELECT id FROM execution WHERE uuid = :executionUuid )")
    @RegisterRowMapper(TransactionsMapper.class)
    TransactionDAO getTransactionByTransactionTime(@Bind("executionUuid") String executionUuid, @Bind("transactionTime") String transactionTime);

    @SqlQuery("SELECT id, uuid, execution_id, log, created_at, transaction_time " +
            " FROM transaction" +
            " WHERE uuid = :transactionUuid")
    @RegisterRowMapper(TransactionsMapper.class)
    TransactionDAO getTransactionByUuid(@Bind("transactionUuid") String transactionUuid);

    /**
     * Like getExecution, picks the newest execution with this uuid, but reads only summary and
     * report.
     */
    @SqlQuery("SELECT summary, report FROM execution WHERE uuid = :executionUuid ORDER BY created_at DESC LIMIT 1")
    @RegisterRowMapper(TestJobReportMapper.class)
    TestJobReport getExecutionReportByUuid(@Bind("executionUuid") String executionUuid);

    /**
     * Newest first, at most limit rows for one user; the overload below applies no user filter.
     */
    @SqlQuery("SELECT summary FROM execution WHERE user_id = :userId ORDER BY created_at DESC LIMIT :limit")
    @RegisterRowMapper(TestJobSummaryMapper.class)
    List<TestJobSummary> getTestJobSummaries(@Bind("limit") int limit, @Bind("userId") long userId);

    @SqlQuery("SELECT summary FROM execution  ORDER BY created_at DESC LIMIT :limit")
    @RegisterRowMapper(TestJobSummaryMapper.class)
    List<TestJobSummary> getTestJobSummaries(@Bind("limit") int limit);

    /**
     * The backslash escapes < so Jdbi's template engine reads it as a less-than sign, not the
     * start of a <define> placeholder. Returns the number of rows deleted.
     */
    @SqlUpdate("DELETE FROM execution WHERE created_at \\< :deleteBefore")
    int deleteExecutionsByDate(@Bind("deleteBefore") DateTime deleteBefore);

    /**
     * Keeps the maxJobsToKeep newest executions by created_at and deletes the rest: with 10 rows
     * and a limit of 3, 7 are deleted and 7 is returned.
     */
    @SqlUpdate("DELETE FROM execution WHERE ID NOT IN (SELECT ID FROM execution ORDER BY CREATED_AT DESC LIMIT :maxJobsToKeep)")
    int deleteExecutionsByMaxJobsToKeep(@Bind("maxJobsToKeep") int maxJobsToKeep);

    /**
     * Groups samples into hourly buckets and keeps the highest running, queued and license_limit
     * value in each; BETWEEN includes both ends of the range.
     */
    @SqlQuery("SELECT extract(YEAR from timestamp) as year, extract(MONTH from timestamp) as month, " +
            "extract(DAY from timestamp) as day, extract(HOUR from timestamp) as hour, " +
            "MAX(running) as running, MAX(queued) as queued, MAX(license_limit) as license_limit\n" +
            "FROM peak_stats WHERE timestamp BETWEEN :from AND :to " +
            "GROUP BY year, month, day, hour ORDER BY year, month, day, hour")
    @RegisterRowMapper(PeakUsageStatisticsMapper.class)
    List<PeakUsageStatistics> getPeakUsageStats(@Bind("from") OffsetDateTime from, @Bind("to") OffsetDateTime to);


    /**
     * The maxConcurrentJobs argument is stored in the license_limit column.
     */
    @SqlUpdate("INSERT INTO peak_stats (timestamp, queued, running, license_limit) " +
            "values (:from, :queued, :running, :maxConcurrentJobs)")
    int insertPeakStats(@Bind("from") OffsetDateTime from,
                        @Bind("queued") int queued,
                        @Bind("running") int running,
                        @Bind("maxConcurrentJobs") int maxConcurrentJobs);


    @SqlUpdate("INSERT INTO run_stats (timestamp, running, queued) " +
            "values (:timestamp,  :running, :queued)")
    int saveRunStats(@Bind("timestamp") OffsetDateTime timestamp, @Bind("running") int running, @Bind("queued") int queued);

    /**
     * Unlike getPeakUsageStats, adds up running and queued across all samples in each hour.
     */
    @SqlQuery("SELECT extract(YEAR from timestamp) as year, extract(MONTH from timestamp) as month, " +
            "extract(DAY from timestamp) as day, extract(HOUR from timestamp) as hour, " +
            "SUM(running) as running, SUM(queued) as queued " +
            "FROM run_stats WHERE timestamp BETWEEN :from AND :to " +
            "GROUP BY year, month, day, hour ORDER BY year, month, day, hour")
    @RegisterRowMapper(JobCountStatisticsMapper.class)
    List<JobCountStatistics> getJobCountStatistics(@Bind("from") OffsetDateTime from, @Bind("to") OffsetDateTime to);


    @SqlUpdate("INSERT INTO wait_stats (timestamp, wait_max, wait_sum, wait_count) " +
            "values (:timestamp,  :waitMax, :waitSum, :waitCount)")
    int saveWaitStats(@Bind("timestamp") OffsetDateTime time, @Bind("waitMax") long waitMax, @Bind("waitSum")long waitSum, @Bind("waitCount") int waitCount);


    /**
     * The average is the total wait_sum divided by the total wait_count over the window, not a
     * mean of per-sample averages; from and to are echoed back as since and till. With no rows in
     * range, the aggregates come back NULL in the single result row.
     */
    @SqlQuery("SELECT MAX(wait_max) as wait_max, SUM(wait_sum) / SUM(wait_count) as wait_avg, " +
            ":from as since, :to as till " +
            "FROM wait_stats WHERE timestamp BETWEEN :from AND :to ")
    @RegisterRowMapper(JobWaitStatisticsMapper.class)
    JobWaitStatistics getJobWaitStatistics(@Bind("from") OffsetDateTime from, @Bind("to") OffsetDateTime now);
}
