/*
 * Stores and looks up test case rows in the testcase table, each holding a generated id, a model
 * item id, a name and the id of its test suite. Queries run through the base repository's
 * named-parameter JDBC template, and every read builds its entries with the inner row mapper.
 * Inserts go through the base repository's insert helper, which hands back the generated key.
 * addDistinct chains the count query, the lookup by model item id and the insert, so a model item
 * id already in the table yields its existing id instead of a second row.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.TestCaseEntry;
import com.welvitro.ready.db.repository.TestCaseRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTestCaseRepository extends JdbcDashboardBaseRepository implements TestCaseRepository {
    private static final String TABLE_NAME = "testcase";
    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_ALL = SELECT + " order by id";
    private static final String TRUNCATE_TABLE = "truncate table " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from " + TABLE_NAME + " where id = :id";
    private static final String FIND_BY_MODEL_ID = SELECT + " where model_item_id=:model_item_id";
    private static final String RENAME_TESTCASE = "update testcase t set t.testcase_name = :new_name where t.model_item_id=:model_item_id";
    private static final String FIND_COUNT = "select count(*) from "+TABLE_NAME+" where model_item_id=:model_item_id";

    /**
     * Copies one result row into a new entry; getLong yields 0 when testsuite_id is SQL NULL, so a
     * test case without a suite reads back with suite id 0.
     */
    private class TestCaseRowMapper implements RowMapper<TestCaseEntry> {

        @Override
        public TestCaseEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            TestCaseEntry entry = new TestCaseEntry();
            entry.setId(resultSet.getLong("id"));
            entry.setModelItemId(resultSet.getString("model_item_id"));
            entry.setTestCaseName(resultSet.getString("testcase_name"));
            entry.setTestSuiteId(resultSet.getLong("testsuite_id"));

            return entry;
        }
    }

    private static final class TestCaseParams extends Params {}


    public JdbcTestCaseRepository(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    @Nullable
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<TestCaseEntry> findAll() {
        return getJdbcTemplate().query(FIND_ALL, new TestCaseRowMapper());
    }

    @Override
    public TestCaseEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", id);
        // queryForObject demands exactly one row: no match throws EmptyResultDataAccessException
        // and several matches throw IncorrectResultSizeDataAccessException.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, params, new TestCaseRowMapper());
    }

    @Override
    public Long add(TestCaseEntry entry)  {
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue("testcase_name", entry.getTestCaseName())
                .addValue("testsuite_id", entry.getTestSuiteId())
                .addValue("model_item_id", entry.getModelItemId());

        // The id column is left out of the parameters because the database generates it; the
        // returned key is written back into the entry so the caller's object matches the stored
        // row.
        final Number number = getJdbcInsert().executeAndReturnKey(parameters);

        long id = number.longValue();
        entry.setId(id);
        return id;
    }

    @Override
    public synchronized long addDistinct(String modelItemId, String name, Long testSuiteDbId) {
        // The method is synchronized on this repository instance, so two threads sharing it cannot
        // both find no row and both insert the same model item id. Example: if model item id m1 is
        // already stored with id 7, the call returns 7 and inserts nothing; otherwise it inserts a
        // new row and returns that row's generated id.
        if (hasTestCase(modelItemId)) {
            return getTestCase(modelItemId).getId();
        }

        TestCaseEntry testCaseEntry = new TestCaseEntry();
        testCaseEntry.setTestCaseName(name);
        testCaseEntry.setModelItemId(modelItemId);
        testCaseEntry.setTestSuiteId(testSuiteDbId);
        return add(testCaseEntry);
    }

    @Override
    public void delete(TestCaseEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("id", entry.getId());
        getJdbcTemplate().update(DELETE, params);
    }

    @Override
    public void deleteAll() {
        // Truncate takes no parameters, so it runs through the plain JDBC operations behind the
        // named template; it empties the whole table, not just rows this repository added.
        getJdbcTemplate().getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public TestCaseEntry getTestCase(String modelItemId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("model_item_id", modelItemId);
        // Like findById, this throws when no row or more than one row has the model item id, which
        // is why addDistinct asks hasTestCase first.
        return getJdbcTemplate().queryForObject(FIND_BY_MODEL_ID, params, new TestCaseRowMapper());
    }

    @Override
    public boolean hasTestCase(String modelItemId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue("model_item_id", modelItemId);

        // A count(*) query without grouping returns exactly one row, so this lookup does not throw
        // for an unknown id; any count above zero means true.
        final int count = getJdbcTemplate().queryForObject(FIND_COUNT, params, Integer.class);
        if(count!=0)
            return true;
        else
            return false;
    }

    @Override
    public int renameTestCase(String modelItemId, String newName)
    {
        // Every row carrying the model item id gets the new name, not only the first one.
        SqlParameterSource params = new MapSqlParameterSource().addValue("model_item_id", modelItemId).addValue("new_name", newName);
        // Returns the number of rows renamed, which is 0 when no row matches; any failure is
        // passed on to the caller.
        return getJdbcTemplate().update(RENAME_TESTCASE,params);


    }
}
