/*
 * Persists run results in the "run_result" table and maps them to RunResultEntry through a
 * hand-written row mapper. Each row carries an execution id, a child result id, a status id, a
 * time taken and a start timestamp. add sends those five values and writes the generated id back
 * onto the entry. Rows can be fetched by id or all in id order, and removed singly by id or by
 * truncate.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.RunResultEntry;
import com.welvitro.ready.db.repository.RunResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcRunResultRepository extends JdbcDashboardBaseRepository implements RunResultRepository {

    private static final String TABLE_NAME = "run_result";
    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME + "";
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from " + TABLE_NAME + " where id = :id";

    /**
     * Empty; EXECUTION_ID, CHILD_RESULT_ID, START_DATE_TIME, STATUS_ID and TIME_TAKEN are all
     * inherited from Params.
     */
    private static final class RunResultParams extends Params {

    }

    private class ResultRowMapper implements RowMapper<RunResultEntry> {

        @Override
        public RunResultEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            RunResultEntry entry = new RunResultEntry();
            entry.setId(resultSet.getLong("id"));
            // getLong yields 0 for a SQL NULL, so an unset child result arrives as 0.
            entry.setChildResultId(resultSet.getLong("child_result_id"));
            entry.setExecutionId(resultSet.getLong("execution_id"));
            entry.setStatusId(resultSet.getLong("status_id"));
            entry.setTimeTaken(resultSet.getLong("time_taken"));
            // The SQL Timestamp becomes a plain java.util.Date through its millisecond value; for
            // example, a timestamp at epoch millisecond 1000 becomes new Date(1000), and any
            // sub-millisecond part is dropped.
            entry.setStarted(new Date((resultSet.getTimestamp("start_date_time").getTime())));
            return entry;
        }
    }

    public JdbcRunResultRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<RunResultEntry> findAll() {
        // Rows are returned in id order.
        return getJdbcTemplate().query(FIND_ALL, new JdbcRunResultRepository.ResultRowMapper());
    }

    @Override
    public RunResultEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(JdbcRunResultRepository.RunResultParams.ID, id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new JdbcRunResultRepository.ResultRowMapper());
    }

    @Override
    public Long add(RunResultEntry entry) {
        // The id is left out so the database generates it; the start time is passed as the entry's
        // Date.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(JdbcRunResultRepository.RunResultParams.EXECUTION_ID, entry.getExecutionId())
                .addValue(JdbcRunResultRepository.RunResultParams.CHILD_RESULT_ID, entry.getChildResultId())
                .addValue(JdbcRunResultRepository.RunResultParams.START_DATE_TIME, entry.getStarted())
                .addValue(JdbcRunResultRepository.RunResultParams.STATUS_ID, entry.getStatusId())
                .addValue(JdbcRunResultRepository.RunResultParams.TIME_TAKEN, entry.getTimeTaken());

        Number number = this.getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();
        // Writing the key back means the caller's entry can be passed to delete(entry) afterwards.
        entry.setId(id);
        return id;
    }

    @Override
    public void delete(RunResultEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(JdbcRunResultRepository.RunResultParams.ID, entry.getId());
        // Only the id matters; if no row has it, the table is left unchanged.
        getJdbcTemplate().update(DELETE, params);
    }

    @Override
    public void deleteAll() {
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
