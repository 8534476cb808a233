/*
 * Turns one aggregated row into a JobWaitStatistics with its period and maximum and average wait
 * times. The since and till timestamps are converted through epoch milliseconds into the JVM's
 * default time zone. This differs from the hour-bucket mappers, which build their times in UTC.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.models.JobWaitStatistics;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class JobWaitStatisticsMapper implements RowMapper<JobWaitStatistics> {
    @Override
    public JobWaitStatistics map(ResultSet rs, StatementContext ctx) throws SQLException {
        JobWaitStatistics statistics = new JobWaitStatistics();
        OffsetDateTime from = OffsetDateTime.ofInstant(
                Instant.ofEpochMilli(rs.getTimestamp("since").getTime()),
                ZoneId.systemDefault());
        OffsetDateTime to = OffsetDateTime.ofInstant(
                Instant.ofEpochMilli(rs.getTimestamp("till").getTime()),
                ZoneId.systemDefault());
        statistics
                .from(from)
                .to(to)
                .maxWaitTime(rs.getLong("wait_max"))
                .avgWaitTime(rs.getLong("wait_avg"));
        return statistics;
    }
}
