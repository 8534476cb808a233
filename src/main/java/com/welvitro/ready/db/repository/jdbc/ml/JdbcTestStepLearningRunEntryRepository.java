/*
 * Stores learning runs in test_step_learning_run with Spring JDBC. Writes compress the response
 * content before inserting. addWithLimit wraps the insert and the pruning of older rows for the
 * same test step in one transaction. Reads map rows through one row mapper. findByTestStepId
 * merges learning rows with run-history rows, newest first.
 */
package com.welvitro.ready.db.repository.jdbc.ml;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.ml.TestStepLearningRunEntry;
import com.welvitro.ready.db.repository.TestStepLearningRunEntryRepository;
import com.welvitro.ready.db.util.Compression;
import com.welvitro.ready.db.util.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class JdbcTestStepLearningRunEntryRepository implements TestStepLearningRunEntryRepository {

    private static final String ID = "id";
    private static final String TEST_STEP_ID = "test_step_id";
    private static final String STATUS = "status";
    private static final String STARTED = "started";
    private static final String RESPONSE_CONTENT = "response_content";
    private static final String CONTENT_TYPE = "content_type";
    private static final String HTTP_STATUS = "http_status";

    /**
     * Parameter name bound into both the pruning query and the merged read query.
     */
    private static final String LIMIT = "limit";

    private static final String FIND_BY_ID = "select * from test_step_learning_run r where r.id = :id";
    private static final String FIND_ALL = "select * from test_step_learning_run r order by r.id";
    private static final String DELETE_TEST_STEP_RUN = "delete from test_step_learning_run where id = :id";
    /**
     * Returns ids of one test step's rows outside its newest :limit ids; with limit 3 and ids 1 to
     * 5, the inner query keeps 5, 4 and 3, so 1 and 2 are returned.
     */
    private static final String SELECT_OLD_RUNS_TO_BE_DELETED = "select r.id from test_step_learning_run r " +
            "where r.test_step_id = :test_step_id " +
            "and r.id not in  (select r.id from test_step_learning_run r where r.test_step_id = :test_step_id " +
            "   order by r.id desc limit :limit )";
    private static final String CLEAR_RUN_HISTORY = "delete from test_step_learning_run";

    /**
     * Unions this table with test_step_run_history. Content type and HTTP status come from
     * RESPONSE headers matched case-insensitively through left joins, so history rows lacking
     * those headers still appear with nulls. The combined rows are sorted by started descending
     * and cut to :limit.
     */
    private static final String SELECT_LATEST_LEARNING_AND_HISTORY_RUNS =
                    "(select r.id, r.test_step_id, r.status, r.started, r.response_content, r.content_type, r.http_status from test_step_learning_run r where test_step_id = :test_step_id)" +
                    "union all " +
                    "(select h.id, h.test_step_id, h.status, h.started, h.response_content, d.header_value, s.header_value from test_step_run_history h " +
                    "left join http_header d on h.id = d.test_step_run_history_id and upper(d.header_name) = upper('Content-Type') and upper(d.header_type) = upper('RESPONSE')" +
                    "left join http_header s on h.id = s.test_step_run_history_id and upper(s.header_name) = upper('#status#') and upper(s.header_type) = upper('RESPONSE')" +
                    "where test_step_id = :test_step_id)" +
                    "order by started desc limit :limit";


    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final SimpleJdbcInsert insert;
    private final TransactionTemplate transactionTemplate;

    /**
     * Maps rows from this table or from the union; started must be non-null, since its epoch
     * millis are read directly.
     */
    private static class TestStepLearningRunEntryRowMapper implements RowMapper<TestStepLearningRunEntry> {
        @Override
        public TestStepLearningRunEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            TestStepLearningRunEntry.Builder builder = TestStepLearningRunEntry.Builder.newInstance()
                    .withId(resultSet.getLong(ID))
                    .withTestStepId(resultSet.getString(TEST_STEP_ID))
                    .withStatus(resultSet.getString(STATUS))
                    .withTimeStamp(resultSet.getTimestamp(STARTED).getTime())
                    .withContentType(resultSet.getString(CONTENT_TYPE))
                    .withHttpStatus(resultSet.getString(HTTP_STATUS));
            byte[] responseContent = DbUtils.getBytesFromBlob(resultSet, RESPONSE_CONTENT);
            builder.withResponseContent(responseContent);
            return builder.build();
        }
    }

    @Inject
    public JdbcTestStepLearningRunEntryRepository(DataSource dataSource) {
        // The template and the transaction manager share one data source, so statements run inside
        // transactionTemplate.execute join its transaction.
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        // Builds its column list from the parameter names and returns the generated id column
        // value.
        this.insert = new SimpleJdbcInsert(dataSource)
                .withTableName("test_step_learning_run")
                .usingGeneratedKeyColumns(ID);
    }

    @Override
    public List<TestStepLearningRunEntry> findAll() {
        return jdbcTemplate.query(FIND_ALL, new TestStepLearningRunEntryRowMapper());
    }

    @Override
    public TestStepLearningRunEntry findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, id);
        // queryForObject expects exactly one row, so a missing id raises an exception instead of
        // returning null.
        return jdbcTemplate.queryForObject(FIND_BY_ID, params, new TestStepLearningRunEntryRowMapper());
    }

    @Override
    public List<TestStepLearningRunEntry> findByTestStepId(String testStepId, Integer limit) {
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(TEST_STEP_ID, testStepId).addValue(LIMIT, limit);
        return jdbcTemplate.query(SELECT_LATEST_LEARNING_AND_HISTORY_RUNS, parameters, new TestStepLearningRunEntryRowMapper());
    }

    @Override
    public Long add(TestStepLearningRunEntry result) {
        return internalAdd(result);
    }

    @Override
    public Long addWithLimit(TestStepLearningRunEntry result, Integer limit) {
        // Insert and pruning share one transaction, so a runtime failure in the delete also rolls
        // back the new row. A null limit skips pruning. For example, limit 3 with three existing
        // rows for the step leaves the three highest ids, including the new one.
        return transactionTemplate.execute(status -> {
            Long resultId = internalAdd(result);
            if (limit != null) {
                deleteOldRunsAboveLimit(limit, result.getTestStepId());
            }
            return resultId;
        });
    }

    private Long internalAdd(TestStepLearningRunEntry result) {
        // Content is compressed before storing; the mapper reads the blob back through DbUtils.
        byte[] responseContent = Compression.compress(result.getResponseContent());
        SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(TEST_STEP_ID, result.getTestStepId())
                .addValue(STATUS, result.getStatus())
                .addValue(STARTED, result.getStarted())
                .addValue(RESPONSE_CONTENT, responseContent)
                .addValue(CONTENT_TYPE, result.getContentType())
                .addValue(HTTP_STATUS, result.getHttpStatus());

        // The key comes back as a Number, so longValue converts it whatever numeric type the
        // driver returns.
        Number number = insert.executeAndReturnKey(parameters);
        return number.longValue();
    }

    private void deleteOldRunsAboveLimit(Integer limit, String testStepId) {
        List<String> oldRunIds = findIdsForOldRunsToBeDeleted(limit, testStepId);
        deleteOldRuns(oldRunIds);
    }

    /**
     * Ids are read as strings and bound back as strings in the delete batch.
     */
    private List<String> findIdsForOldRunsToBeDeleted(Integer limit, String testStepId) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(LIMIT, limit).addValue(TEST_STEP_ID, testStepId);

        return jdbcTemplate.query(SELECT_OLD_RUNS_TO_BE_DELETED, params,
                (rs, rowNum) -> rs.getString(ID));
    }

    /**
     * Builds one parameter set per id and sends them all as a single JDBC batch.
     */
    protected void deleteOldRuns(List<String> oldRunIds) {
        List<SqlParameterSource> batch = new ArrayList<>();
        for (String oldRunExecutionId : oldRunIds) {
            SqlParameterSource params = new MapSqlParameterSource().addValue(ID, oldRunExecutionId);
            batch.add(params);
        }
        jdbcTemplate.batchUpdate(DELETE_TEST_STEP_RUN, batch.toArray(new SqlParameterSource[batch.size()]));
    }

    @Override
    public void delete(TestStepLearningRunEntry result) {
        // Deletes by id only; the entry's other fields are ignored.
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, result.getId());
        jdbcTemplate.update(DELETE_TEST_STEP_RUN, params);
    }

    @Override
    public void deleteAll() {
        // Clears every learning entry for all test steps, leaving run-history rows untouched.
        jdbcTemplate.getJdbcOperations().update(CLEAR_RUN_HISTORY);
    }
}
