/*
 * Persists links between a project and a result in the "project_result" table. Each row holds its
 * own generated id plus a project_id and a result_id. Reads map rows to ProjectResultEntry through
 * ProjectResultRowMapper. add inserts the two linked ids and writes the generated key back onto
 * the entry. Rows are removed singly by id or all at once by truncate.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.ProjectResultEntry;
import com.welvitro.ready.db.repository.ProjectResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcProjectResultRepository extends JdbcDashboardBaseRepository implements ProjectResultRepository {

    private static final String TABLE_NAME = "project_result";
    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME + "";
    private static final String FIND_BY_ID = SELECT + " where id = :id";

    private static final String DELETE_WORKSPACE = "delete from " + TABLE_NAME + " where id = :id";

    /**
     * Empty subclass; ID, PROJECT_ID and RESULT_ID are constants inherited from Params.
     */
    private static final class ProjectResultParams extends Params {

    }

    private class ProjectResultRowMapper implements RowMapper<ProjectResultEntry> {

        @Override
        public ProjectResultEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            ProjectResultEntry entry = new ProjectResultEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setProjectId(resultSet.getLong("project_id"));
            // JDBC getLong returns 0 for a SQL NULL, so an absent result_id arrives as 0, not
            // null.
            entry.setResultId((resultSet.getLong("result_id")));
            return entry;
        }
    }

    public JdbcProjectResultRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<ProjectResultEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new JdbcProjectResultRepository.ProjectResultRowMapper());
    }

    @Override
    public ProjectResultEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(JdbcProjectResultRepository.ProjectResultParams.ID, id);
        // Spring throws EmptyResultDataAccessException when no row has this id.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new JdbcProjectResultRepository.ProjectResultRowMapper());
    }

    @Override
    public Long add(ProjectResultEntry entry) {
        // The entry's id is not sent; the database assigns it and the key is read back below.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(JdbcProjectResultRepository.ProjectResultParams.PROJECT_ID, entry.getProjectId())
                .addValue(JdbcProjectResultRepository.ProjectResultParams.RESULT_ID, entry.getResultId());

        Number number = this.getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();
        // Setting the id on the passed entry lets the caller use that same object straight away,
        // for example in a later delete(entry).
        entry.setId(id);
        return id;
    }

    @Override
    public void delete(ProjectResultEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(JdbcProjectResultRepository.ProjectResultParams.ID, entry.getId());
        // Deletes by the entry's id alone; no other field is consulted, and an id with no row
        // changes nothing.
        getJdbcTemplate().update(DELETE_WORKSPACE, params);
    }

    @Override
    public void deleteAll() {
        // Empties the whole table in one statement.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
