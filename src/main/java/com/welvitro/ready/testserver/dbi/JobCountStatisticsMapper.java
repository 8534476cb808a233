/*
 * Turns one aggregated database row into a JobCountStatistics covering a single hour. The start is
 * built from the year, month, day and hour columns in UTC with minutes and seconds zeroed. The end
 * is one hour later, so hour 14 covers 14:00 to 15:00 UTC.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.models.JobCountStatistics;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class JobCountStatisticsMapper implements RowMapper<JobCountStatistics> {
    @Override
    public JobCountStatistics map(ResultSet rs, StatementContext ctx) throws SQLException {
        OffsetDateTime date = OffsetDateTime.of(
                rs.getInt("year"),
                rs.getInt("month"),
                rs.getInt("day"),
                rs.getInt("hour"),
                0, 0, 0, ZoneOffset.UTC);
        JobCountStatistics statistics = new JobCountStatistics();
        statistics
                .from(date)
                .to(date.plusHours(1))
                .queued(rs.getInt("queued"))
                .running(rs.getInt("running"));
        return statistics;
    }
}
