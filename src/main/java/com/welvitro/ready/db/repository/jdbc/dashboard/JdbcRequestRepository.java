/*
 * Stores request rows in the "request" table, where a request is found by the combination of
 * request name, model item id and test case id. Reading goes through RequestMapper, which creates
 * a fresh RequestEntry and fills it with the inherited reflectMap. Writing goes through a
 * PropertyToColumnMapper built once for this table, and its output is handed to the insert helper.
 * hasRequest and getRequest share one where clause, so a caller can check for a combination before
 * fetching it; getRequest fails when no row matches.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.RequestEntry;
import com.welvitro.ready.db.repository.RequestRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcRequestRepository extends JdbcDashboardBaseRepository implements RequestRepository {

    private static final String TABLE_NAME = "request";
    private static final String SELECT = "select * from " + TABLE_NAME;
    private static final String FIND_BY_ID = SELECT + " where id = :id";
    private static final String DELETE = "delete from " + TABLE_NAME + " where id = :id";
    private static final String TRUNCATE = "truncate table " + TABLE_NAME + "";
    /**
     * Shared by the count query and the fetch query, so both filter on the same three columns. A
     * null argument never matches, because SQL equality with NULL is never true.
     */
    private static final String WHERE_SECTION = " where request_name = :request_name and model_item_id = :model_item_id and test_case_id = :test_case_id";
    private static final String REQUEST_COUNT_QUERY_TEMPLATE = "select count(*) from " + TABLE_NAME + WHERE_SECTION;
    private static final String GET_REQUEST_QUERY_TEMPLATE = SELECT + WHERE_SECTION;

    /**
     * Matches on model_item_id only, so every request under that model item id gets the new name,
     * whatever its test case.
     */
    private static final String RENAME_REQUEST = "update request " +
            "set request_name = :new_name " +
            "where model_item_id=:model_item_id";

    /**
     * REQUEST_NAME is the only constant added here; ID, MODEL_ITEM_ID and TEST_CASE_ID come from
     * Params.
     */
    private static final class RequestParams extends Params {

        final static String REQUEST_NAME = "request_name";

    }

    /**
     * Copying columns into fields is left to reflectMap; this class only supplies the new
     * RequestEntry.
     */
    private class RequestMapper extends ReflectionRowMapper<RequestEntry> {

        @Override
        public RequestEntry mapRow(ResultSet rs, int rowNum) throws SQLException {
            RequestEntry requestEntry = new RequestEntry();
            return reflectMap(requestEntry, rs);
        }
    }

    /**
     * Built in the constructor for this table and reused by every add.
     */
    private final PropertyToColumnMapper propertyToColumnMapper;

    public JdbcRequestRepository(DataSource dataSource) {
        super(dataSource);
        // Receives the same template the queries use, together with this repository's table name.
        propertyToColumnMapper = new PropertyToColumnMapper(getJdbcTemplate(), TABLE_NAME);
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return TABLE_NAME;
    }

    @Override
    public List<RequestEntry> findAll() {
        // SELECT has no order by clause, so rows come back in whatever order the database returns
        // them.
        return getJdbcTemplate().query(SELECT, new RequestMapper());
    }

    @Override
    public RequestEntry findById(Long id) {
        SqlParameterSource source = new MapSqlParameterSource()
                .addValue(RequestParams.ID, id);
        return getJdbcTemplate().queryForObject(FIND_BY_ID, source, new RequestMapper());
    }

    @Override
    public Long add(RequestEntry entry) {
        // The generated key is returned but not set on the entry, so the caller's RequestEntry
        // keeps the id it had before.
        return getJdbcInsert().executeAndReturnKey(propertyToColumnMapper.map(entry)).longValue();
    }

    @Override
    public void delete(RequestEntry entry) {
        getJdbcTemplate().update(DELETE, new MapSqlParameterSource().addValue(RequestParams.ID, entry.getId()));
    }

    @Override
    public void deleteAll() {
        // execute runs the truncate as a plain statement, removing every row.
        getJdbcTemplate().getJdbcOperations().execute(TRUNCATE);
    }

    @Override
    public boolean hasRequest(String name, String modelItemId, Long testCaseId) {
        // A count of zero means no match; any other count, including more than one, gives true.
        if (getJdbcTemplate()
                .queryForObject(REQUEST_COUNT_QUERY_TEMPLATE,
                        new MapSqlParameterSource()
                                .addValue(RequestParams.REQUEST_NAME, name)
                                .addValue(RequestParams.MODEL_ITEM_ID, modelItemId)
                                .addValue(RequestParams.TEST_CASE_ID, testCaseId),
                        Integer.class) != 0) {
            return true;
        }
        return false;
    }

    @Override
    public RequestEntry getRequest(String name, String modelItemId, Long testCaseId) {
        // Spring throws EmptyResultDataAccessException when no row matches and
        // IncorrectResultSizeDataAccessException when several do, so call hasRequest first
        // whenever the request may be absent.
        return getJdbcTemplate()
                .queryForObject(GET_REQUEST_QUERY_TEMPLATE,
                        new MapSqlParameterSource()
                                .addValue(RequestParams.REQUEST_NAME, name)
                                .addValue(RequestParams.MODEL_ITEM_ID, modelItemId)
                                .addValue(RequestParams.TEST_CASE_ID, testCaseId),
                        new RequestMapper());
    }

    @Override
    public int renameRequest(String modelItemId, String newName) {
        // Any failure during the update is passed on to the caller.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(RequestParams.MODEL_ITEM_ID, modelItemId)
                .addValue("new_name", newName);
        // Returns the number of renamed rows; zero means no request had this model item id.
        return getJdbcTemplate().update(RENAME_REQUEST, params);
    }

}
