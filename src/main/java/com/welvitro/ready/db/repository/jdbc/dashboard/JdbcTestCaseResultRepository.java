/*
 * Stores and reads the link rows of the testcase_result table, each tying a test case id to a
 * result id under its own generated id. Reads go through the inner row mapper, and inserts go
 * through the base repository's insert helper, with the generated key written back into the entry.
 * Deletes remove rows either by id or by truncating the whole table.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.TestCaseResultEntry;
import com.welvitro.ready.db.repository.TestCaseResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTestCaseResultRepository extends JdbcDashboardBaseRepository implements TestCaseResultRepository {
    private static final String TABLE_NAME = "testcase_result";
    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE_WORKSPACE = "delete from " + TABLE_NAME + " where id = :id";

    /**
     * Both linked ids are read with getLong, so a SQL NULL in either column comes back as 0.
     */
    private class TestCaseResultRowMapper implements RowMapper<TestCaseResultEntry> {

        @Override
        public TestCaseResultEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            TestCaseResultEntry entry = new TestCaseResultEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setTestCaseId(resultSet.getLong("testcase_id"));
            entry.setResultId(resultSet.getLong("result_id"));

            return entry;
        }
    }

    private static final class TestCaseResultParams extends Params {
    }


    public JdbcTestCaseResultRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @Nullable
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<TestCaseResultEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new TestCaseResultRowMapper());
    }

    @Override
    public TestCaseResultEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", id);
        // Throws when no row, or more than one, has the id, because queryForObject demands exactly
        // one.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new TestCaseResultRowMapper());
    }

    @Override
    public Long add(TestCaseResultEntry entry)  {
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("testcase_id", entry.getTestCaseId())
                .addValue("result_id", entry.getResultId());

        // Only the two link columns are passed; the id comes back as the generated key and is
        // stored in the entry before being returned.
        final Number number = getJdbcInsert().executeAndReturnKey(parameters);

        long id = number.longValue();
        entry.setId(id);
        return id;
    }

    @Override
    public void delete(TestCaseResultEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", entry.getId());
        // Removes only the row with the entry's id; the update count is discarded, so the caller
        // is not told when no row matched.
        getJdbcTemplate().update(DELETE_WORKSPACE, params);
    }

    @Override
    public void deleteAll() {
        // Truncate runs without parameters through the plain JDBC operations and empties every
        // link row at once.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

}
