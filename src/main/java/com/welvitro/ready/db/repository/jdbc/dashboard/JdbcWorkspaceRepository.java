/*
 * Keeps workspace rows, each identified by the triple of workspace name, workspace id and path,
 * using named-parameter SQL through the base class template. add inserts through the base class
 * insert helper and writes the generated key back into the entry. addDistinct first asks
 * hasWorkspace, then either returns the stored row's id through getWorkspace or falls through to
 * add. Every read turns rows into entries with WorkspaceRowMapper, and rename and delete act on
 * whatever rows match their where clause.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.WorkspaceEntry;
import com.welvitro.ready.db.repository.WorkspaceRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * Repository for managing workspace DB records
 */
public class JdbcWorkspaceRepository extends JdbcDashboardBaseRepository implements WorkspaceRepository {

    private static final String TABLE_NAME           = "workspace";
    private static final String SELECT               = "select * from " + TABLE_NAME;
    private static final String FIND_ALL             = SELECT + " order by id";
    private static final String TRUNCATE_TABLE       = "truncate table " + TABLE_NAME;
    private static final String FIND_BY_ID           = SELECT + " where id = :id";
    private static final String DELETE_WORKSPACE     = "delete from " + TABLE_NAME + " where id = :id";
    /**
     * Counts rows matching the full triple; FIND_BY_ID_NAME_PATH uses the same where clause, so
     * hasWorkspace and getWorkspace agree on what a match is.
     */
    private static final String FIND_SAME_COUNT = "select count(*) from " + TABLE_NAME + " where "
            + "workspace_name = :workspace_name and workspace_id=:workspace_id and workspace_path=:workspace_path";
    private static final String FIND_BY_ID_NAME_PATH = "select * from " + TABLE_NAME + " where "
            + "workspace_name = :workspace_name and workspace_id=:workspace_id and workspace_path=:workspace_path";
    private static final String RENAME_WORKSPACE = "update " + TABLE_NAME + " w set w.workspace_name = :new_name where "
            + "workspace_id = :workspace_id and workspace_name=:workspace_name and workspace_path=:workspace_path";

    /**
     * Parameter names for the triple; each equals its column name, which both the named
     * placeholders in the queries above and the insert map in add rely on.
     */
    private static final class WorkspaceParams extends Params {
        private static final String WORKSPACE_NAME = "workspace_name";
        private static final String WORKSPACE_ID   = "workspace_id";
        private static final String WORKSPACE_PATH = "workspace_path";
    }

    public JdbcWorkspaceRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<WorkspaceEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new WorkspaceRowMapper());
    }

    @Override
    public WorkspaceEntry findById(Long id) {
        // queryForObject throws when no row has this id, rather than returning null.
        final SqlParameterSource params = new MapSqlParameterSource().addValue("id",      id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new WorkspaceRowMapper());
    }

    @Override
    public Long add(WorkspaceEntry entry) {
        final SqlParameterSource parameters = new MapSqlParameterSource().addValue(WorkspaceParams.WORKSPACE_NAME, entry.getWorkspaceName())
                .addValue(WorkspaceParams.WORKSPACE_ID, entry.getWorkspaceId())
                .addValue(WorkspaceParams.WORKSPACE_PATH, entry.getWorkspacePath());
        // The generated key comes back as a Number whose concrete type depends on the driver, so
        // it is read through longValue.
        final Number           number     = getJdbcInsert().executeAndReturnKey(parameters);
        final long             id         = number.longValue();

        // The caller's entry is changed in place, so after add it carries the same id that is
        // returned.
        entry.setId(id);
        return id;
    }

    /**
     * synchronized makes the check and the insert one step for calls on this object, so two calls
     * with the same triple yield one row: the first inserts, the second sees a count of 1 and
     * returns that row's id. The lock is this object's monitor, so it orders only calls made on
     * this same repository.
     */
    @Override
    public synchronized long addDistinct(String name, String id, String path) {
        if (hasWorkspace(name, id, path)) {
            // getWorkspace throws if the triple matches more than one row, which addDistinct alone
            // never creates.
            return getWorkspace(name, id, path).getId();
        }
        final WorkspaceEntry workspaceEntry = new WorkspaceEntry();
        workspaceEntry.setWorkspaceId(id);
        workspaceEntry.setWorkspacePath(path);
        workspaceEntry.setWorkspaceName(name);
        return add(workspaceEntry);
    }

    @Override
    public void delete(WorkspaceEntry entry) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue("id",      entry.getId());

        getJdbcTemplate().update(DELETE_WORKSPACE, params);
    }

    @Override
    public void deleteAll() {
        // Truncate takes no parameters, so it goes through the plain JdbcOperations under the
        // named template; it removes every row, not only those of one workspace.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public boolean hasWorkspace(String name, String id, String path) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue(WorkspaceParams.WORKSPACE_NAME, name)
                .addValue(WorkspaceParams.WORKSPACE_ID, id)
                .addValue(WorkspaceParams.WORKSPACE_PATH, path);
        // count(*) always yields one row, so queryForObject returns a number here, 0 when the
        // triple is absent.
        final Integer count = getJdbcTemplate().queryForObject(FIND_SAME_COUNT, params, Integer.class);
        if (count != 0){
            return true;
        }
        return false;
    }

    @Override
    public WorkspaceEntry getWorkspace(String name, String id, String path) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue(WorkspaceParams.WORKSPACE_NAME, name)
                .addValue(WorkspaceParams.WORKSPACE_ID, id)
                .addValue(WorkspaceParams.WORKSPACE_PATH, path);
        return getJdbcTemplate().queryForObject(FIND_BY_ID_NAME_PATH, params, new WorkspaceRowMapper());
    }

    @Override
    public int renameWorkspace(String workspaceId, String workspacePath, String workspaceName, String newName) {
        // Any failure is passed on to the caller; 0 means that no row matched.
        final SqlParameterSource params = new MapSqlParameterSource().addValue(WorkspaceParams.WORKSPACE_NAME, workspaceName)
                .addValue(WorkspaceParams.WORKSPACE_ID, workspaceId)
                .addValue(WorkspaceParams.WORKSPACE_PATH, workspacePath)
                .addValue("new_name", newName);
        // Returns the number of rows renamed; every row matching the old triple is changed, so the
        // value can exceed 1 if duplicates were added through add.
        return getJdbcTemplate().update(RENAME_WORKSPACE, params);
    }
    /**
     * Reads the four columns by name into a new entry per row; a fresh mapper is made for each
     * query.
     */
    private class WorkspaceRowMapper implements RowMapper<WorkspaceEntry> {

        public WorkspaceRowMapper() {
        }

        @Override
        public WorkspaceEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            final WorkspaceEntry entry = new WorkspaceEntry();
            
            // getLong returns 0 when id is SQL NULL.
            entry.setId(resultSet.getLong("id"));
            entry.setWorkspaceId(resultSet.getString("workspace_id"));
            entry.setWorkspaceName(resultSet.getString("workspace_name"));
            entry.setWorkspacePath(resultSet.getString("workspace_path"));
            
            return entry;
        }
    }
}
