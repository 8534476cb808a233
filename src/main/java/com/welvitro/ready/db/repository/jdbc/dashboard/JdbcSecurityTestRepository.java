/*
 * JDBC repository for the security_test table: find, insert and delete by id, truncate, and lookup
 * by the triple of name, model item id and test case id. Rows are mapped into SecurityTestEntry by
 * reflection, and insert columns come from a PropertyToColumnMapper built for this table.
 * getTableNameForInsert reports security_test as the table for inserts.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.SecurityTestEntry;
import com.welvitro.ready.db.repository.SecurityTestRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcSecurityTestRepository extends JdbcDashboardBaseRepository implements SecurityTestRepository {
    private static final String TABLE_NAME = "security_test";

    private static final String SELECT = "select * from security_test";
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from security_test where id = :id";
    private static final String TRUNCATE = "truncate table security_test";

    /**
     * Shared by the count query and the fetch query, so hasSecurityTest and getSecurityTest test
     * exactly the same set of rows.
     */
    private static final String WHERE_SECTION =
            " where security_test_name = :security_test_name and model_item_id = :model_item_id and test_case_id = :test_case_id";
    private static final String SECURITY_TEST_COUNT_QUERY_TEMPLATE =
            "select count(*) from " + TABLE_NAME + WHERE_SECTION;
    private static final String GET_SECURITY_TEST_QUERY_TEMPLATE =
            "select * from " + TABLE_NAME + WHERE_SECTION;

    private class SecurityTestMapper extends ReflectionRowMapper<SecurityTestEntry> {
        @Override
        public SecurityTestEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            var securityTestEntry = new SecurityTestEntry();
            return reflectMap(securityTestEntry, rs);
        }
    }

    private final PropertyToColumnMapper propertyToColumnMapper;

    private static final class SecurityTestParams extends Params {
        /**
         * Must equal the :security_test_name placeholder in WHERE_SECTION.
         */
        static final String SECURITY_TEST_NAME = "security_test_name";
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    public JdbcSecurityTestRepository(DataSource dataSource){
        super(dataSource);
        this.propertyToColumnMapper =  new PropertyToColumnMapper(getJdbcTemplate(), TABLE_NAME);
    }

    @Override
    public List<SecurityTestEntry> findAll() {
        return getJdbcTemplate().query(SELECT, new SecurityTestMapper());
    }

    @Override
    public SecurityTestEntry findById(Long id) {
        SqlParameterSource source = new MapSqlParameterSource().addValue("id", id);
        // queryForObject throws if no row has this id.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, source, new SecurityTestMapper());
    }

    @Override
    public Long add(SecurityTestEntry entry) {
        // Returns the generated key but doesn't write it back into the entry, so the entry's id is
        // left unchanged.
        return getJdbcInsert().executeAndReturnKey(propertyToColumnMapper.map(entry)).longValue();
    }

    @Override
    public void delete(SecurityTestEntry entry) {
        getJdbcTemplate().update(DELETE, new MapSqlParameterSource().addValue("id", entry.getId()));
    }

    @Override
    public void deleteAll() {
        // TRUNCATE takes no parameters, so it runs through the plain JdbcOperations and removes
        // every row.
        getJdbcTemplate().getJdbcOperations().execute(TRUNCATE);
    }

    @Override
    public boolean hasSecurityTest(String name, String modelItemId, Long testCaseId) {
        // Any count above zero means at least one match. A null argument never matches, because "=
        // NULL" is never true in SQL.
        Integer count = getJdbcTemplate().queryForObject(SECURITY_TEST_COUNT_QUERY_TEMPLATE,
                new MapSqlParameterSource()
                        .addValue(SecurityTestParams.SECURITY_TEST_NAME, name)
                        .addValue("model_item_id", modelItemId)
                        .addValue("test_case_id", testCaseId),
                Integer.class);
        if (count != 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public SecurityTestEntry getSecurityTest(String name, String modelItemId, Long testCaseId) {
        // Throws EmptyResultDataAccessException when nothing matches and
        // IncorrectResultSizeDataAccessException when several rows match, so calling
        // hasSecurityTest first avoids the empty case.
        return getJdbcTemplate().queryForObject(GET_SECURITY_TEST_QUERY_TEMPLATE,
                new MapSqlParameterSource()
                        .addValue(SecurityTestParams.SECURITY_TEST_NAME, name)
                        .addValue("model_item_id", modelItemId)
                        .addValue("test_case_id", testCaseId),
                new SecurityTestMapper());
    }
}
