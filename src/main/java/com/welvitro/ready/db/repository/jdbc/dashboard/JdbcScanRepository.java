/*
 * Stores scan rows in the "scan" table, where a scan is found by four values together: scan name,
 * model item id, request id and security test id. Reads create a new ScanEntry and fill it through
 * the inherited reflectMap. Inserts turn an entry into column values with a PropertyToColumnMapper
 * created once for this table. hasScan counts rows and getScan fetches them using the same where
 * clause, so checking first avoids the exception getScan raises when nothing matches.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.ScanEntry;
import com.welvitro.ready.db.repository.ScanRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcScanRepository extends JdbcDashboardBaseRepository implements ScanRepository {

    private static final String TABLE_NAME = "scan";

    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from " + TABLE_NAME + " where id = :id";
    private static final String TRUNCATE = "truncate table " + TABLE_NAME;

    /**
     * One clause serves both the count and the fetch query, so hasScan and getScan agree on what
     * counts as a match. A null argument never matches, because SQL equality with NULL is never
     * true.
     */
    private static final String WHERE_SECTION = " where scan_name = :scan_name and model_item_id = :model_item_id and request_id = :request_id and security_test_id = :security_test_id";
    private static final String SCAN_COUNT_QUERY_TEMPLATE = "select count(*) from " + TABLE_NAME + WHERE_SECTION;
    private static final String GET_SCAN_QUERY_TEMPLATE = SELECT + WHERE_SECTION;

    /**
     * Adds the three names that Params does not provide; ID and MODEL_ITEM_ID are inherited.
     */
    private static final class ScanParams extends Params {

        final static String SECURITY_TEST_ID = "security_test_id";
        final static String SCAN_NAME = "scan_name";
        final static String REQUEST_ID = "request_id";

    }

    /**
     * Only creates the ScanEntry; reflectMap copies the columns into it, and its return value is
     * what the mapper returns.
     */
    private class ScanMapper extends ReflectionRowMapper<ScanEntry> {

        @Override
        public ScanEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            ScanEntry scanEntry = new ScanEntry();
            return reflectMap(scanEntry, rs);
        }
    }

    /**
     * Bound to the scan table at construction and shared by every add.
     */
    private final PropertyToColumnMapper propertyToColumnMapper;

    public JdbcScanRepository(DataSource dataSource) {
        super(dataSource);
        propertyToColumnMapper = new PropertyToColumnMapper(getJdbcTemplate(), TABLE_NAME);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<ScanEntry> findAll() {
        // No order by clause, so the list comes back in database order.
        return getJdbcTemplate().query(SELECT, new ScanMapper());
    }

    @Override
    public ScanEntry findById(Long id) {
        SqlParameterSource source = new MapSqlParameterSource()
                .addValue(ScanParams.ID, id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, source, new ScanMapper());
    }

    @Override
    public Long add(ScanEntry entry) {
        // The generated key is returned to the caller but not stored on the entry.
        return getJdbcInsert().executeAndReturnKey(propertyToColumnMapper.map(entry)).longValue();
    }

    @Override
    public void delete(ScanEntry e) {
        // Removes by id alone; the entry's other fields play no part.
        getJdbcTemplate().update(DELETE, new MapSqlParameterSource().addValue(ScanParams.ID, e.getId()));
    }

    @Override
    public void deleteAll() {
        getJdbcTemplate().getJdbcOperations().execute(TRUNCATE);
    }

    @Override
    public ScanEntry getScan(String name, String modelItemId, Long requestId, Long securityTestId) {
        // queryForObject needs exactly one row; zero rows, or several rows with the same four
        // values, make Spring throw a data-access exception.
        return getJdbcTemplate()
                .queryForObject(GET_SCAN_QUERY_TEMPLATE,
                        new MapSqlParameterSource()
                                .addValue(ScanParams.SCAN_NAME, name)
                                .addValue(ScanParams.MODEL_ITEM_ID, modelItemId)
                                .addValue(ScanParams.REQUEST_ID, requestId)
                                .addValue(ScanParams.SECURITY_TEST_ID, securityTestId),
                        new ScanMapper());
    }

    @Override
    public boolean hasScan(String name, String modelItemId, Long requestId, Long securityTestId) {
        // Any non-zero count gives true, so duplicate rows also report presence.
        if (getJdbcTemplate()
                .queryForObject(SCAN_COUNT_QUERY_TEMPLATE,
                        new MapSqlParameterSource()
                                .addValue(ScanParams.SCAN_NAME, name)
                                .addValue(ScanParams.MODEL_ITEM_ID, modelItemId)
                                .addValue(ScanParams.REQUEST_ID, requestId)
                                .addValue(ScanParams.SECURITY_TEST_ID, securityTestId),
                        Integer.class) != 0) {
            return true;
        }
        return false;
    }
}
