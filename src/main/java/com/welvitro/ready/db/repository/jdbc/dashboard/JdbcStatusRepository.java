/*
 * JDBC repository for the status lookup table, which holds one status name per row with a
 * generated id. addDistinct combines hasStatus, findByName and add so that a name already stored
 * returns its id and a new name is inserted. Because addDistinct is synchronized on the instance,
 * callers using the same repository object cannot interleave the check and the insert; writers
 * outside it are not covered.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.StatusEntry;
import com.welvitro.ready.db.repository.StatusRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcStatusRepository extends JdbcDashboardBaseRepository implements StatusRepository {

    private static final String TABLE_NAME = "status";
    private static final String SELECT = "select * from " + TABLE_NAME;
    /**
     * Ordered by id, so findAll returns rows in ascending key order.
     */
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    /**
     * Deletes one status row by id.
     */
    private static final String DELETE_WORKSPACE = "delete from " + TABLE_NAME + " where id = :id";
    private static final String FIND_SAME_COUNT = "select count(*) from " + TABLE_NAME + " where status_name = :status_name";
    private static final String FIND_BY_NAME = SELECT + " where status_name = :status_name";

    /**
     * Maps the two columns by hand instead of by reflection.
     */
    private class StatusRowMapper implements RowMapper<StatusEntry>{
        @Override
        public StatusEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            StatusEntry entry = new StatusEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setName(resultSet.getString("status_name"));
            return entry;
        }
    }

    private static final class StatusParams extends Params {
    }

    public JdbcStatusRepository(DataSource dataSource){
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<StatusEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new StatusRowMapper());
    }

    @Override
    public StatusEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new StatusRowMapper());
    }

    @Override
    public Long add(StatusEntry entry) {
        // Only status_name is supplied; the database generates the id, which is then written back
        // into the entry and returned.
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("status_name", entry.getName());
        Number number = getJdbcInsert().executeAndReturnKey(parameters);
        long id = number.longValue();
        entry.setId(id);
        return id;
    }

    @Override
    public synchronized long addDistinct(String name) {
        if (hasStatus(name)) {
            return this.findByName(name).getId();
        } else {
            StatusEntry statusEntry = new StatusEntry();
            statusEntry.setName(name);
            return add(statusEntry);
        }
    }

    @Override
    public void delete(StatusEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", entry.getId());
        getJdbcTemplate().update(DELETE_WORKSPACE, params);
    }

    @Override
    public void deleteAll() {
        // Removes every status row with one parameterless statement.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public StatusEntry findByName(String name) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("status_name", name);
        // Throws if no row has this name, and also throws if more than one does.
        return getJdbcTemplate().queryForObject(FIND_BY_NAME, params, new StatusRowMapper());
    }

    @Override
    public boolean hasStatus(String status) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("status_name", status);
        // Returns true when at least one row has this name.
        Integer count = getJdbcTemplate().queryForObject(FIND_SAME_COUNT, params, Integer.class);
        if (count!=0) {
            return true;
        } else {
            return false;
        }
    }
}
