/*
 * Stores executions keyed by an execution_id string, each linked to an environment row and a
 * workspace id, in the "execution" table. Inserts use the base class's SimpleJdbcInsert, enabled
 * by returning "execution" from getTableNameForInsert, and reads go through ExecutionRowMapper.
 * Unlike environments, an execution is looked up by its execution_id alone. addDistinct reuses an
 * existing row with that id, or inserts one, serialized among calls on the same instance.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.ExecutionEntry;
import com.welvitro.ready.db.repository.ExecutionRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * class implementing basic CRUD operation for DB execution table using JDBC.
 */
public class JdbcExecutionRepository extends JdbcDashboardBaseRepository implements ExecutionRepository {

    /**
     * Table name and constant query strings definitions.
     */
    private static final String TABLE_NAME = "execution";

    private static final String SELECT = "select * from execution";
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table execution";
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    /**
     * Counts rows with the given execution id; used by hasExecutionId.
     */
    private static final String FIND_SAME_COUNT = "select count(*) from execution where execution_id = :execution_id";
    private static final String FIND_BY_EXECUTION_ID = SELECT + " where execution_id = :execution_id";
    /**
     * Deletes by generated database id, not by execution id.
     */
    private static final String DELETE = "delete from execution where id = :id";

    /**
     * SQL to Java mapper for repackaging queries' results.
     */
    private class ExecutionRowMapper implements RowMapper<ExecutionEntry> {
        @Override
        public ExecutionEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            ExecutionEntry entry = new ExecutionEntry();
            // workspace_id is not read, so entries built here leave the workspace id unset.
            entry.setId(resultSet.getLong("id"));
            entry.setExecutionId(resultSet.getString("execution_id"));
            // ResultSet.getLong gives 0 for a SQL NULL environment_id.
            entry.setEnvironmentId(resultSet.getLong("environment_id"));
            return entry;
        }
    }

    /**
     * a group of constant containers for parameterization of queries.
     */
    private static final class ExecutionParams extends JdbcDashboardBaseRepository.Params {
        /**
         * Must equal the column names, since SimpleJdbcInsert matches parameter names to columns.
         */
        static final String EXECUTION_ID = "execution_id";
        static final String ENVIRONMENT_ID = "environment_id";
    }

    /**
     * Constructor for initializing Jdbc Repository with db and parent class.
     *
     * @param dataSource - instance of javax.sql.DataSource
     */
    public JdbcExecutionRepository(final DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @Nullable
    public String getTableNameForInsert() {
        // Makes the base constructor build an inserter for the execution table.
        return TABLE_NAME;
    }

    @Override
    public List<ExecutionEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new ExecutionRowMapper());
    }

    @Override
    public ExecutionEntry findById(final Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(Params.ID, id);

        // Throws EmptyResultDataAccessException when no row has this id.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new ExecutionRowMapper());
    }

    @Override
    public Long add(final ExecutionEntry entry) {

        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(ExecutionParams.EXECUTION_ID, entry.getExecutionId())
                .addValue(ExecutionParams.ENVIRONMENT_ID, entry.getEnvironmentId())
                .addValue(ExecutionParams.WORKSPACE_ID, entry.getWorkspaceId());

        Number number = getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();

        // Writes the generated id back into the caller's entry.
        entry.setId(id);

        return id;
    }

    @Override
    synchronized public Long addDistinct(final String executionId, final Long environmentId, final Long workspaceId) {
        if (hasExecutionId(executionId)) {
            // A second query; it throws if several rows share the execution id.
            return findByExecutionId(executionId).getId();
        } else {
            ExecutionEntry executionEntry = new ExecutionEntry();
            executionEntry.setExecutionId(executionId);
            executionEntry.setEnvironmentId(environmentId);
            executionEntry.setWorkspaceId(workspaceId);

            return add(executionEntry);
        }
    }

    @Override
    public void delete(final ExecutionEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(Params.ID, entry.getId());
        this.getJdbcTemplate().update(DELETE, params);
    }

    @Override
    public void deleteAll() {
        // Removes every execution row at once.
        this.getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public boolean hasExecutionId(final String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ExecutionParams.EXECUTION_ID, executionId);
        // count(*) always yields one row, so any non-zero count means the execution id exists.
        return getJdbcTemplate().queryForObject(FIND_SAME_COUNT, params, Integer.class) != 0;
    }

    @Override
    public ExecutionEntry findByExecutionId(final String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ExecutionParams.EXECUTION_ID, executionId);
        // Throws when no row matches and when more than one does.
        return getJdbcTemplate().queryForObject(FIND_BY_EXECUTION_ID, params, new ExecutionRowMapper());
    }
}
