/*
 * Persists scan results in the "scan_result" table, following the same pattern as the scan
 * repository. Rows are read into ScanResultEntry by reflection and inserted through a
 * PropertyToColumnMapper bound to this table. Rows are fetched all at once or by id, and removed
 * by id or by truncate.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.ScanResultEntry;
import com.welvitro.ready.db.repository.ScanResultRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcScanResultRepository extends JdbcDashboardBaseRepository implements ScanResultRepository {

    private static final String TABLE_NAME = "scan_result";

    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from " + TABLE_NAME + " where id = :id";
    private static final String TRUNCATE = "truncate table " + TABLE_NAME;

    /**
     * Empty; ID is inherited from Params.
     */
    private static final class ScanResultParams extends Params {

    }

    /**
     * Fills a new ScanResultEntry through reflectMap and returns that same object.
     */
    private class ScanResultMapper extends ReflectionRowMapper<ScanResultEntry> {

        @Override
        public ScanResultEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            ScanResultEntry scanResultEntry = new ScanResultEntry();
            reflectMap(scanResultEntry, resultSet);
            return scanResultEntry;
        }
    }

    /**
     * Created once in the constructor and reused by every add.
     */
    private final PropertyToColumnMapper propertyToColumnMapper;

    public JdbcScanResultRepository(DataSource dataSource) {
        super(dataSource);
        propertyToColumnMapper = new PropertyToColumnMapper(getJdbcTemplate(), TABLE_NAME);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<ScanResultEntry> findAll() {
        // No order by clause, so rows come back in database order.
        return getJdbcTemplate().query(SELECT, new ScanResultMapper());
    }

    @Override
    public ScanResultEntry findById(Long id) {
        SqlParameterSource source = new MapSqlParameterSource()
                .addValue(ScanResultParams.ID, id);
        // Spring throws EmptyResultDataAccessException when no row has this id.
        return getJdbcTemplate().queryForObject(FIND_BY_ID, source, new ScanResultMapper());
    }

    @Override
    public Long add(ScanResultEntry entry) {
        // Returns the generated key without setting it on the entry.
        return getJdbcInsert().executeAndReturnKey(propertyToColumnMapper.map(entry)).longValue();
    }

    @Override
    public void delete(ScanResultEntry e) {
        // Deletes by id only; an id with no row changes nothing.
        getJdbcTemplate().update(DELETE, new MapSqlParameterSource().addValue(ScanResultParams.ID, e.getId()));
    }

    @Override
    public void deleteAll() {
        // Truncate empties the whole table in one statement.
        getJdbcTemplate().getJdbcOperations().execute(TRUNCATE);
    }

}
