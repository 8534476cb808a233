/*
 * Stores environments, each identified by an environment_id within a project_id, with a name, in
 * the "environment" table. Rows are inserted through the base class's SimpleJdbcInsert, enabled by
 * returning "environment" from getTableNameForInsert. Reads go through EnvironmentRowMapper, which
 * fills only id, environment id and name. addDistinct combines the count check, lookup and insert
 * so that one environment/project pair gets one row when all callers use the same instance.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.EnvironmentEntry;
import com.welvitro.ready.db.repository.EnvironmentRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * class implementing basic CRUD operations on the environment table of DB using JDBC.
 */

public class JdbcEnvironmentRepository extends JdbcDashboardBaseRepository implements EnvironmentRepository {

    /**
     * Name of the environment table.
     */
    private static final String TABLE_NAME = "environment";

    /**
     * SQL query definitions for operating on environment table.
     */
    private static final String SELECT = "select * from environment";
    /**
     * Ascending by generated id.
     */
    private static final String FIND_ALL = SELECT + " order by id";
    /**
     * Removes every row of the table, not only those of one project.
     */
    private static final String TRUNCATE_TABLE = "truncate table environment";
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE_ENVIRONMENT = "delete from environment where id = :id";
    /**
     * Used by containsEnvironmentWithId; the same pair is the key for lookup and rename.
     */
    private static final String RECORD_WITH_ENV_AND_PROJECT_ID_COUNT = "select count(*) from environment where environment_id = :environment_id and "
            + "project_id=:project_id";
    /**
     * Changes the name of every row for the pair and leaves ids unchanged.
     */
    private static final String RENAME_ENV = "update environment e set e.environment_name = :environment_name where environment_id = :environment_id "
            +
            "and project_id=:project_id";
    private static final String FIND_BY_ENV_ID_PROJECT_ID = SELECT + " where environment_id = :environment_id and project_id=:project_id";

    /**
     * Class used for filling Environment Entity from a database row.
     */
    private class EnvironmentRowMapper implements RowMapper<EnvironmentEntry> {
        @Override
        public EnvironmentEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            // project_id is not read, so entries built here keep the EnvironmentEntry default for
            // the project id.
            EnvironmentEntry entry = new EnvironmentEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setEnvironmentId(resultSet.getString("environment_id"));
            entry.setEnvironmentName(resultSet.getString("environment_name"));
            return entry;
        }
    }

    /**
     * Constants defining parameters for queries.
     */
    private static class EnvironmentParams extends JdbcDashboardBaseRepository.Params {
        /**
         * SimpleJdbcInsert matches these parameter names to table column names, so they must equal
         * the column names.
         */
        static final String ENVIRONMENT_ID = "environment_id";
        static final String ENVIRONMENT_NAME = "environment_name";
    }

    public JdbcEnvironmentRepository(final DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @Nullable
    public String getTableNameForInsert() {
        // Returned to the base constructor, which builds the inserter for this table.
        return TABLE_NAME;
    }

    @Override
    public List<EnvironmentEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new EnvironmentRowMapper());
    }

    @Override
    public EnvironmentEntry findById(final Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(Params.ID, id);

        // queryForObject throws EmptyResultDataAccessException when no row has this id.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new EnvironmentRowMapper());
    }

    @Override
    public Long add(final EnvironmentEntry entry) {

        // PROJECT_ID is inherited from Params as "project_id".
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(EnvironmentParams.ENVIRONMENT_NAME, entry.getEnvironmentName())
                .addValue(EnvironmentParams.ENVIRONMENT_ID, entry.getEnvironmentId())
                .addValue(EnvironmentParams.PROJECT_ID, entry.getProjectId());

        // Returns the value of the generated id column named by the base constructor.
        Number number = getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();

        // The caller's entry is updated with the new id as well as the id being returned.
        entry.setId(id);
        return id;
    }

    @Override
    synchronized public Long addDistinct(final String environmentId, final Long projectDbId, final String name) {

        if (containsEnvironmentWithId(environmentId, projectDbId)) {
            // An existing row is returned as found; its name is not updated to the name passed in.
            return findEnvironmentById(environmentId, projectDbId).getId();
        } else {

            EnvironmentEntry environmentEntry = new EnvironmentEntry();
            environmentEntry.setEnvironmentName(name);
            environmentEntry.setEnvironmentId(environmentId);
            environmentEntry.setProjectId(projectDbId);

            return add(environmentEntry);
        }
    }

    @Override
    public void delete(final EnvironmentEntry entry) {
        // Deletes by database id only; the other fields of the entry are ignored.
        SqlParameterSource params = new MapSqlParameterSource().addValue(Params.ID, entry.getId());
        this.getJdbcTemplate().update(DELETE_ENVIRONMENT, params);
    }

    @Override
    public void deleteAll() {
        // The statement has no parameters, so it runs through the plain JdbcOperations.
        this.getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public boolean containsEnvironmentWithId(String environmentId, Long projectDbId) {
        boolean containsEnv = false;
        SqlParameterSource params = new MapSqlParameterSource().addValue(EnvironmentParams.ENVIRONMENT_ID, environmentId)
                .addValue(EnvironmentParams.PROJECT_ID, projectDbId);
        // count(*) always returns one row, so this never throws for a missing pair; any positive
        // count means present.
        if (getJdbcTemplate().queryForObject(RECORD_WITH_ENV_AND_PROJECT_ID_COUNT, params, Integer.class) > 0) {
            containsEnv = true;
        }
        return containsEnv;
    }

    @Override
    public EnvironmentEntry findEnvironmentById(String environmentId, Long projectDbId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EnvironmentParams.ENVIRONMENT_ID, environmentId)
                .addValue(EnvironmentParams.PROJECT_ID, projectDbId);
        // Throws EmptyResultDataAccessException for no match and
        // IncorrectResultSizeDataAccessException when several rows share the pair.
        return getJdbcTemplate().queryForObject(FIND_BY_ENV_ID_PROJECT_ID, params, new EnvironmentRowMapper());
    }

    @Override
    public int renameEnvironmentWithProjectId(String environmentId, String newName, Long projectDbId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EnvironmentParams.ENVIRONMENT_NAME, newName)
                .addValue(EnvironmentParams.ENVIRONMENT_ID, environmentId)
                .addValue(EnvironmentParams.PROJECT_ID, projectDbId);
        // Returns 0 when no row matched; a failed update is passed on to the caller.
        return getJdbcTemplate().update(RENAME_ENV, params);
    }

}
