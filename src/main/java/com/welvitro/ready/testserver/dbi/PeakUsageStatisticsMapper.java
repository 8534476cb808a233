/*
 * Builds the start of an hour bucket from the year, month, day and hour columns in UTC, with
 * minutes and seconds zeroed, and sets the end one hour later. The queued and running counts are
 * copied as stored.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.models.PeakUsageStatistics;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

/**
 * Maps a peak usage database row to a {@link com.welvitro.ready.testserver.models.PeakUsageStatistics} object
 */
public class PeakUsageStatisticsMapper implements RowMapper<PeakUsageStatistics> {

    @Override
    public PeakUsageStatistics map(ResultSet rs, StatementContext ctx) throws SQLException {
        OffsetDateTime fromDateTime = OffsetDateTime.of(
                rs.getInt("year"),
                rs.getInt("month"),
                rs.getInt("day"),
                rs.getInt("hour"),
                0, 0, 0,
                ZoneOffset.UTC);
        PeakUsageStatistics peakUsageStatistics = new PeakUsageStatistics();
        peakUsageStatistics
                .maxConcurrentJobs(rs.getInt("license_limit"))
                .from(fromDateTime)
                .to(fromDateTime.plusHours(1))
                .queued(rs.getInt("queued"))
                .running(rs.getInt("running"));
        return peakUsageStatistics;
    }
}
