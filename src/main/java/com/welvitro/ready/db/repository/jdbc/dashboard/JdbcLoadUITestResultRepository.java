/*
 * Stores links between a load test and a result as rows of loadui_test_result. Each row pairs a
 * loadui_test_id with a result_id under its own generated id. The inner row mapper turns rows into
 * LoadUITestResultEntry objects for findAll and findById. add writes the two link columns through
 * the inherited insert helper and copies the generated key back into the entry. Rows are removed
 * one id at a time or all together.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.LoadUITestResultEntry;
import com.welvitro.ready.db.repository.LoadUITestResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcLoadUITestResultRepository extends JdbcDashboardBaseRepository implements LoadUITestResultRepository {
    private static final String TABLE_NAME = "loadui_test_result";
    private static final String SELECT = "SELECT * FROM " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "TRUNCATE TABLE " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";

    private class LoadUITestResultRowMapper implements RowMapper<LoadUITestResultEntry> {
        @Override
        public LoadUITestResultEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            LoadUITestResultEntry entry = new LoadUITestResultEntry();
            entry.setId(rs.getLong("id"));
            entry.setLoadUITestId(rs.getLong(LoadUITestResultParams.LOADUI_TEST_ID));
            entry.setResultId(rs.getLong("result_id"));
            return entry;
        }
    }

    /**
     * Holds the test id column name that both the mapper and add use.
     */
    private static final class LoadUITestResultParams extends JdbcDashboardBaseRepository.Params {
        private static final String LOADUI_TEST_ID = "loadui_test_id";
    }

    private static final String DELETE_BY_ID = String.format("DELETE FROM %s where id = :id", TABLE_NAME);



    public JdbcLoadUITestResultRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<LoadUITestResultEntry> findAll() {
        // Rows come back in ascending id order; an empty table gives an empty list.
        return getJdbcTemplate().query(FIND_ALL, new LoadUITestResultRowMapper());
    }

    @Override
    public LoadUITestResultEntry findById(final Long id) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("id", id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, namedparameters, new LoadUITestResultRowMapper());
    }

    @Override
    public Long add(LoadUITestResultEntry entry) {
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(LoadUITestResultParams.LOADUI_TEST_ID, entry.getLoadUITestId())
                .addValue("result_id", entry.getResultId())
                ;
        Number id = getJdbcInsert().executeAndReturnKey(parameters);
        long longId = id.longValue();
        entry.setId(longId);
        return longId;
    }

    @Override
    public void delete(LoadUITestResultEntry entry) {
        SqlParameterSource namedparameters = new MapSqlParameterSource("id", entry.getId());
        getJdbcTemplate().update(DELETE_BY_ID, namedparameters);
    }

    @Override
    public void deleteAll() {
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
