/*
 * Keeps load test run results in loadui_test_run_result. Each row holds how a run is identified
 * (execution id, execution UUID, start time, status) and the figures it measured: duration, target
 * executions, average time taken, tps, failures, assertion failures and vus number. The inner row
 * mapper reads every one of these columns into a LoadUITestRunResultEntry for findAll and
 * findById. add writes the same columns plus the entry's id through the inherited insert helper,
 * then replaces the entry's id with the key the insert returns. Rows are deleted one id at a time
 * or by truncating the table.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultEntry;
import com.welvitro.ready.db.repository.LoadUITestRunResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcLoadUITestRunResultRepository extends JdbcDashboardBaseRepository implements LoadUITestRunResultRepository {
    private static final String TABLE_NAME = "loadui_test_run_result";
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "TRUNCATE TABLE " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";

    private class LoadUITestRunResultRowMapper implements RowMapper<LoadUITestRunResultEntry> {
        @Override
        public LoadUITestRunResultEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            LoadUITestRunResultEntry entry = new LoadUITestRunResultEntry();
            entry.setId(rs.getLong("id"));
            entry.setExecutionId(rs.getLong("execution_id"));
            entry.setLoadUIExecutionUUID(rs.getString(LoadUITestRunResultParams.LOADUI_EXECUTION_UUID));
            // start_date_time has to be non-null here, because the timestamp is used directly; its
            // millisecond value is copied into a plain java.util.Date.
            entry.setStartDateTime(new Date(rs.getTimestamp("start_date_time").getTime()));
            // For this and the other numeric columns, getLong reports SQL NULL as 0, so a run with
            // no stored failure count reads back as 0 failures.
            entry.setStatusId(rs.getLong("status_id"));
            entry.setDuration(rs.getLong(LoadUITestRunResultParams.DURATION));
            entry.setTargetExecutions(rs.getLong(LoadUITestRunResultParams.TARGET_EXECUTIONS));
            entry.setAverageTimeTaken(rs.getLong(LoadUITestRunResultParams.AVERAGE_TIME_TAKEN));
            entry.setTps(rs.getLong(LoadUITestRunResultParams.TPS));
            entry.setFailures(rs.getLong(LoadUITestRunResultParams.FAILURES));
            entry.setAssertionFailures(rs.getLong(LoadUITestRunResultParams.ASSERTION_FAILURES));
            entry.setVUsNumber(rs.getLong(LoadUITestRunResultParams.VUS_NUMBER));
            return entry;
        }
    }

    /**
     * Column names shared by the mapper and add, so reads and writes address the same columns; a
     * new column has to be added in both places.
     */
    private static final class LoadUITestRunResultParams extends JdbcDashboardBaseRepository.Params {
        static final String LOADUI_EXECUTION_UUID = "loadui_execution_uuid";
        static final String DURATION = "duration";
        static final String TARGET_EXECUTIONS = "target_executions";
        static final String AVERAGE_TIME_TAKEN = "average_time_taken";
        static final String TPS = "tps";
        static final String FAILURES = "failures";
        static final String ASSERTION_FAILURES = "assertion_failures";
        static final String VUS_NUMBER = "vus_number";
    }

    private static final String DELETE_BY_ID = String.format("DELETE FROM %s where id = :id", TABLE_NAME);



    public JdbcLoadUITestRunResultRepository(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * Names the table that this repository's inherited insert helper writes to.
     */
    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<LoadUITestRunResultEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new LoadUITestRunResultRowMapper());
    }

    @Override
    public LoadUITestRunResultEntry findById(final Long id) {
        // An unknown id makes queryForObject throw rather than return null.
        SqlParameterSource namedparameters = new MapSqlParameterSource("id", id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, namedparameters, new LoadUITestRunResultRowMapper());
    }

    @Override
    public Long add(LoadUITestRunResultEntry entry) {
        // Parameter names match the columns the mapper reads, and the start time is bound as the
        // Date the entry holds.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("id", entry.getId())
                .addValue("execution_id", entry.getExecutionId())
                .addValue(LoadUITestRunResultParams.LOADUI_EXECUTION_UUID, entry.getLoadUIExecutionUUID())
                .addValue("start_date_time", entry.getStartDateTime())
                .addValue("status_id", entry.getStatusId())
                .addValue(LoadUITestRunResultParams.DURATION, entry.getDuration())
                .addValue(LoadUITestRunResultParams.TARGET_EXECUTIONS, entry.getTargetExecutions())
                .addValue(LoadUITestRunResultParams.AVERAGE_TIME_TAKEN, entry.getAverageTimeTaken())
                .addValue(LoadUITestRunResultParams.TPS, entry.getTps())
                .addValue(LoadUITestRunResultParams.FAILURES, entry.getFailures())
                .addValue(LoadUITestRunResultParams.ASSERTION_FAILURES, entry.getAssertionFailures())
                .addValue(LoadUITestRunResultParams.VUS_NUMBER, entry.getVUsNumber());
        // Whatever id the entry carried before, it is overwritten with the key the insert returns,
        // and that key is also the method's result.
        Number id = getJdbcInsert().executeAndReturnKey(parameters);
        long longId = id.longValue();
        entry.setId(longId);
        return longId;
    }

    @Override
    public void delete(LoadUITestRunResultEntry entry) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("id", entry.getId());
        getJdbcTemplate().update(DELETE_BY_ID, namedparameters);
    }

    @Override
    public void deleteAll() {
        // Removes all run results in one statement without parameters.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
