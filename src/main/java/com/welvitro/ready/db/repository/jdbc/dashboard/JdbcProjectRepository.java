/*
 * Stores and looks up project rows in the "project" table through Spring's named-parameter JDBC
 * template, and ProjectRowMapper turns each row into a ProjectEntry. Lookups go either by
 * generated id or by model item id. add inserts a name and a model item id, then copies the
 * returned key back into the entry. addDistinct chains hasProject, getProject and add, so a model
 * item id that is already stored yields its existing id rather than a new row. Rows are removed
 * either one at a time by id or all at once by truncate.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.ProjectEntry;
import com.welvitro.ready.db.repository.ProjectRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcProjectRepository extends JdbcDashboardBaseRepository implements ProjectRepository {

    private static final String TABLE_NAME = "project";
    private static final String SELECT = "select * from " + TABLE_NAME;
    /**
     * Ordering by id makes findAll return rows in key order.
     */
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE_WORKSPACE = "delete from " + TABLE_NAME + " where id = :id";

    private static final String FIND_BY_MODEL_ID = SELECT + " where model_item_id=:model_item_id";
    /**
     * Matches on model_item_id, not id, so every row sharing that model item id is renamed and the
     * returned count can be greater than one.
     */
    private static final String RENAME_PROJECT = "update project p " +
            "set p.project_name = :new_name " +
            "where model_item_id=:model_item_id";

    /**
     * Backs hasProject; counting avoids the exception queryForObject raises when a row fetch
     * matches nothing.
     */
    private static final String FIND_COUNT = "select count(*) from " + TABLE_NAME + " where model_item_id=:model_item_id";

    /**
     * Declares nothing of its own; parameter names such as ID, PROJECT_NAME and MODEL_ITEM_ID are
     * inherited from Params.
     */
    private static final class ProjectParams extends Params {

    }

    /**
     * Reads only id, project_name and model_item_id; any other columns returned by "select *" are
     * ignored.
     */
    private class ProjectRowMapper implements RowMapper<ProjectEntry> {

        @Override
        public ProjectEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            ProjectEntry entry = new ProjectEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setProjectName(resultSet.getString("project_name"));
            entry.setModelItemId(resultSet.getString("model_item_id"));
            return entry;
        }
    }

    public JdbcProjectRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<ProjectEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new ProjectRowMapper());
    }

    @Override
    public ProjectEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ProjectParams.ID, id);
        // queryForObject expects exactly one row, so an absent id makes Spring throw
        // EmptyResultDataAccessException rather than return null.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new ProjectRowMapper());
    }

    @Override
    public Long add(ProjectEntry entry) {
        // Only the name and model item id are sent; the database generates the id column.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(ProjectParams.PROJECT_NAME, entry.getProjectName())
                .addValue(ProjectParams.MODEL_ITEM_ID, entry
                        .getModelItemId());

        // The generated key comes back as a Number and is both stored on the entry and returned,
        // so the caller's object matches the new row.
        Number number = this.getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();
        entry.setId(id);
        return id;
    }

    /**
     * synchronized serializes calls on this repository instance, so two threads passing the same
     * model item id cannot both see no match and both insert. Example: the first call with "m1"
     * inserts and returns, say, 7; a later call with "m1" gets count 1 and returns 7 through
     * getProject.
     */
    @Override
    public synchronized long addDistinct(String name, String modelItemId) {
        if (hasProject(modelItemId)) {
            // getProject needs exactly one matching row; if several rows share this model item id,
            // queryForObject throws.
            return getProject(modelItemId).getId();
        }
        ProjectEntry projectEntry = new ProjectEntry();
        projectEntry.setProjectName(name);
        projectEntry.setModelItemId(modelItemId);
        return add(projectEntry);
    }

    @Override
    public void delete(ProjectEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ProjectParams.ID, entry.getId());
        getJdbcTemplate().update(DELETE_WORKSPACE, params);
    }

    @Override
    public boolean hasProject(String modelItemId) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ProjectParams.MODEL_ITEM_ID, modelItemId);
        // The Integer count is unboxed for the comparison; any non-zero count, duplicates
        // included, gives true.
        if (getJdbcTemplate().queryForObject(FIND_COUNT, params, Integer.class) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public ProjectEntry getProject(String modelItemId) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ProjectParams.MODEL_ITEM_ID, modelItemId);
        return getJdbcTemplate().queryForObject(FIND_BY_MODEL_ID, params, new ProjectRowMapper());
    }

    @Override
    public int renameProject(String modelItemId, String newName) {
        // Any failure during the update is passed on to the caller; 0 means no row matched.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ProjectParams.MODEL_ITEM_ID, modelItemId)
                .addValue("new_name", newName);
        return getJdbcTemplate().update(RENAME_PROJECT, params);
    }

    @Override
    public void deleteAll() {
        // Truncate removes every row in one statement, whereas delete targets a single id.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
