/*
 * Stores and reads test run metadata rows in the test_run_metadata table over JDBC. Queries and
 * deletes go through a named-parameter template, and each query turns rows into entries with the
 * inner row mapper. Inserts go through a SimpleJdbcInsert, which returns the id the database
 * generates. Both helpers are built once in the constructor from the same DataSource, and the
 * class keeps no other state.
 */
package com.welvitro.ready.db.repository.jdbc;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.TestRunMetadata;
import com.welvitro.ready.db.model.TestRunType;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

public class JdbcTestRunMetadataRepository implements TestRunMetadataRepository {

    /**
     * These column names also serve as named-parameter keys. The keys added to a parameter source
     * must match the :names in the SQL strings, and in add they must match the table's columns.
     */
    private static final String ID = "id";
    private static final String MODEL_ITEM_ID = "model_item_id";
    private static final String MODEL_ITEM_NAME = "model_item_name";
    private static final String EXECUTION_ID = "execution_id";
    private static final String STARTED = "started";
    private static final String DURATION = "duration";
    private static final String STATUS = "status";
    private static final String TEST_TYPE = "test_run_type";
    /**
     * This is only a parameter key for the limit clause, not a column.
     */
    private static final String LIMIT = "limit";

    private static final String SELECT = "select * from test_run_metadata";

    private static final String FIND_ALL = SELECT + " order by id";

    private static final String FIND_BY_TEST_TYPE_AND_EXECUTION_ID = SELECT + " where execution_id = :execution_id and test_run_type = :test_run_type";

    /**
     * Rows come back in descending id order, and the limit caps how many. With ids 1 to 5 and a
     * limit of 3, the result is 5, 4 and 3.
     */
    private static final String FIND_LAST_RUN_BY_MODEL_ITEM_ID = SELECT + " where model_item_id = :model_item_id order by id desc limit :limit";

    private static final String DELETE_TEST_RUN_METADATA = "delete from test_run_metadata where id = :id";

    private static final String TRUNCATE_TABLE = "truncate table test_run_metadata";

    private static final String DELETE_TEST_RUN_METADATA_BY_EXECUTION_ID = "delete from test_run_metadata where execution_id = :execution_id";

    private final NamedParameterJdbcTemplate jdbcTemplate;

    private final SimpleJdbcInsert insert;

    @Inject
    public JdbcTestRunMetadataRepository(DataSource dataSource) {
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        // Marking id as a generated key column lets executeAndReturnKey hand back the value the
        // database assigns.
        this.insert = new SimpleJdbcInsert(dataSource).withTableName("test_run_metadata").usingGeneratedKeyColumns("id");
    }

    /**
     * Rebuilds an entry from every column of one row, reading each column by the same constants
     * used for writing.
     */
    private class TestRunMetadataRowMapper implements RowMapper<TestRunMetadata> {
        @Override
        public TestRunMetadata mapRow(ResultSet resultSet, int rowNum) throws SQLException {
            TestRunMetadata entry = new TestRunMetadata();
            entry.setId(resultSet.getLong(ID));
            entry.setModelItemId(resultSet.getString(MODEL_ITEM_ID));
            entry.setModelItemName(resultSet.getString(MODEL_ITEM_NAME));
            entry.setExecutionId(resultSet.getString(EXECUTION_ID));
            // The type is stored by enum name. valueOf throws on text that names no constant.
            entry.setType(TestRunType.valueOf(resultSet.getString(TEST_TYPE)));
            entry.setStatus(resultSet.getString(STATUS));
            // Converts the SQL timestamp to a java.util.Date through its millisecond value. A NULL
            // started column would fail here, because getTimestamp returns null for it.
            entry.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            // getLong yields 0 for a NULL duration.
            entry.setDuration(resultSet.getLong(DURATION));
            return entry;
        }
    }

    @Override
    public List<TestRunMetadata> findByTestTypeAndExecutionId(TestRunType testRunType, String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId)
                .addValue(TEST_TYPE, testRunType.name());
        return jdbcTemplate.query(FIND_BY_TEST_TYPE_AND_EXECUTION_ID,
                                  params,
                                  new TestRunMetadataRowMapper());
    }

    @Override
    public List<TestRunMetadata> findLatestByModelItemId(String modelItemId, Integer limit) {
        SqlParameterSource params = new MapSqlParameterSource()
                                            .addValue(MODEL_ITEM_ID, modelItemId)
                                            .addValue(LIMIT, limit);

        return jdbcTemplate.query(FIND_LAST_RUN_BY_MODEL_ITEM_ID,
                                  params,
                                  new TestRunMetadataRowMapper());
    }

    @Override
    public void deleteByExecutionIds(List<String> executionIds) {
        // Each execution id becomes one batch entry. An empty list produces an empty batch.
        List<SqlParameterSource> batch = new ArrayList<>();
        for (String executionId : executionIds) {
            SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId);
            batch.add(params);
        }
        // Runs the same delete once per entry. An id with no matching rows simply deletes nothing.
        jdbcTemplate.batchUpdate(DELETE_TEST_RUN_METADATA_BY_EXECUTION_ID, batch.toArray(new SqlParameterSource[batch.size()]));
    }

    @Override
    public List<TestRunMetadata> findAll() {
        // This overload takes no parameter source because the query has no placeholders.
        return jdbcTemplate.query(FIND_ALL, new TestRunMetadataRowMapper());
    }

    @Override
    public TestRunMetadata findById(Long id) {
        // Lookup by id is not available in this repository, so every call throws.
        throw new UnsupportedOperationException("This operation is not supported");
    }

    @Override
    public Long add(TestRunMetadata entry) {
        SqlParameterSource parameters = new MapSqlParameterSource()
                                                .addValue(MODEL_ITEM_ID, entry.getModelItemId())
                                                .addValue(MODEL_ITEM_NAME, entry.getModelItemName())
                                                .addValue(EXECUTION_ID, entry.getExecutionId())
                                                .addValue(TEST_TYPE, entry.getType().name())
                                                .addValue(STATUS, entry.getStatus())
                                                .addValue(STARTED, entry.getStarted())
                                                .addValue(DURATION, entry.getDuration());

        // Column values are taken from the parameter source by name, and the returned Number is
        // the generated id.
        Number number = insert.executeAndReturnKey(parameters);

        long id = number.longValue();
        // The caller's entry is updated in place, so it carries the new id after the insert.
        entry.setId(id);
        return id;
    }

    @Override
    public void delete(TestRunMetadata entry) {
        // Only the entry's id is used. If no row has that id, the update affects zero rows and
        // raises no error.
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, entry.getId());
        jdbcTemplate.update(DELETE_TEST_RUN_METADATA, params);
    }

    @Override
    public void deleteAll() {
        // Goes through the plain JdbcOperations because the statement takes no parameters. It
        // removes every row from the table.
        jdbcTemplate.getJdbcOperations().update(TRUNCATE_TABLE);
    }
}
