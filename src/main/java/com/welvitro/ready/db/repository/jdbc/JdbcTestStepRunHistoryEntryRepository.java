/*
 * Stores test-step run history in a relational database over JDBC and reads it back, with request
 * and response bodies passed through Compression before storage and HTTP headers and messages kept
 * in side tables keyed by the history row id. New entries go in only through addWithLimit, which
 * in one transaction inserts the row, its headers and its messages, trims older runs of the same
 * model item beyond a limit, then evicts the oldest runs while the size calculator reports the
 * database near full. Reads build entries with a row mapper whose fetch type decides whether
 * content blobs are loaded, then fillRelations attaches messages and headers. Run deletion removes
 * history rows and asks the metadata repository to drop matching metadata. The size calculator is
 * injected by setter and must be present before addWithLimit runs.
 */
package com.welvitro.ready.db.repository.jdbc;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.TestStepRunHistoryEntry;
import com.welvitro.ready.db.model.TestStepRunMessage;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;
import com.welvitro.ready.db.repository.TestStepRunHistoryEntryRepository;
import com.welvitro.ready.db.util.Compression;
import com.welvitro.ready.db.util.DbSizeCalculator;
import com.welvitro.ready.db.util.DbUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Callers must use addWithLimit for inserts, since add always throws.
 */
public class JdbcTestStepRunHistoryEntryRepository implements TestStepRunHistoryEntryRepository {
    private static final Logger logger = LoggerFactory.getLogger(JdbcTestStepRunHistoryEntryRepository.class);

    /**
     * These strings serve three roles at once: named SQL parameters, column keys for
     * SimpleJdbcInsert, and column labels read from result sets, so each must match the table
     * column exactly.
     */
    private static final String ID = "id";
    private static final String TEST_STEP_ID = "test_step_id";
    private static final String NAME = "name";
    private static final String ICON_PATH = "icon_path";
    private static final String TEST_CASE_NAME = "test_case_name";
    private static final String TEST_SUITE_NAME = "test_suite_name";
    protected static final String EXECUTION_ID = "execution_id";
    private static final String TEST_CASE_ID = "test_case_id";
    private static final String STATUS = "status";
    private static final String STARTED = "started";
    private static final String DURATION = "duration";
    private static final String ENVIRONMENT = "environment";
    private static final String REQUEST_CONTENT = "request_content";
    private static final String RESPONSE_CONTENT = "response_content";
    private static final String REQUEST_SIZE = "request_size";
    private static final String RESPONSE_SIZE = "response_size";

    /**
     * ID is also the parameter for the history row id in the header and message tables, bound as
     * :id in their SQL.
     */
    private static final String HEADER_VALUE = "header_value";
    private static final String HEADER_NAME = "header_name";
    private static final String HEADER_TYPE = "header_type";

    private static final String MESSAGE = "message";

    private static final String LIMIT = "limit";
    protected static final String MODEL_ITEM_ID = "model_item_id";

    private static final String TYPE = "type";

    /**
     * Positional insert, so test_step_run_message columns must be in the order history id,
     * message, type.
     */
    private static final String INSERT_MESSAGE =
        "insert into test_step_run_message values (:id, :message, :type)";

    private static final String FIND_HEADERS =
        "select * from http_header where test_step_run_history_id = :id and header_type = :header_type";

    private static final String FIND_MESSAGES =
        "select message, type from test_step_run_message where test_step_run_history_id = :id";

    private static final String DELETE_TEST_STEP_RUN =
        "delete from test_step_run_history where id = :id";

    /**
     * Returns execution ids for the given model item that have step history, are not in saved_run,
     * and are not among the newest :limit such executions by test_run_history id descending.
     * Example: with :limit 2 and unsaved executions E1 to E5 in id order, E5 and E4 are kept and
     * E1, E2, E3 are returned.
     */
    private static final String SELECT_OLD_RUNS_TO_BE_DELETED =
        "select distinct h.execution_id from test_step_run_history th, test_run_history h " +
            "where h.model_item_id= :model_item_id " +
            "and h.execution_id=th.execution_id " +
            "and h.execution_id not in (select distinct execution_id from saved_run) " +
            "and h.execution_id not in  " +
            "(select execution_id from test_run_history h " +
            "where h.model_item_id = :model_item_id and " +
            "     exists(select 1 from test_step_run_history th where th.execution_id=h.execution_id) " +
            "and execution_id not in " +
            "   (select execution_id from saved_run) order by id desc limit :limit " +
            ")";

    /**
     * Picks the execution of the lowest-id history row across all model items, without checking
     * saved_run.
     */
    private static final String OLDEST_EXECUTION_ID =
        "select execution_id from test_step_run_history order by id asc limit 1";
    private static final String FIND_BY_EXECUTION_ID =
        "select * from test_step_run_history where execution_id = :execution_id";
    private static final String DELETE_BY_EXECUTION_ID =
        "delete from test_step_run_history where execution_id = :execution_id";

    /**
     * Inserts into test_step_run_history and returns the generated id column as the key.
     */
    private final SimpleJdbcInsert insert;
    private final TestRunMetadataRepository testRunMetadataRepository;
    private static final String FIND_BY_ID =
        "select * from test_step_run_history t where id = :id";
    private static final String FIND_BY_EXEC_ID_AND_TC_ID =
        "select * from TEST_STEP_RUN_HISTORY where TEST_CASE_ID = :test_case_id and EXECUTION_ID = :execution_id";
    private static final String INSERT_HEADER =
        "insert into http_header (test_step_run_history_id, header_type,header_name, " +
            "header_value) values (:id, :header_type, :header_name, :header_value)";

    private static final String FIND_ALL =
        "select * from test_step_run_history t order by t.id";

    private static final String CLEAR_RUN_HISTORY =
        "delete from test_step_run_history";

    /**
     * Built on the same DataSource as transactionTemplate's manager, so statements run inside
     * transactionTemplate.execute join that transaction and roll back with it.
     */
    protected final NamedParameterJdbcTemplate jdbcTemplate;
    private final TransactionTemplate transactionTemplate;

    /**
     * Null until setDbSizeCalculator is called; deleteOldestRunsIfDatabaseIsFull dereferences it.
     */
    private DbSizeCalculator dbSizeCalculator;

    @Inject
    public JdbcTestStepRunHistoryEntryRepository(DataSource dataSource,
                                                 TestRunMetadataRepository testRunMetadataRepository) {
        this.testRunMetadataRepository = testRunMetadataRepository;
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);

        jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        transactionTemplate = new TransactionTemplate(transactionManager);

        insert = new SimpleJdbcInsert(dataSource)
            .withTableName("test_step_run_history")
            .usingGeneratedKeyColumns(new String[]{"id"});
    }

    @Inject
    public void setDbSizeCalculator(DbSizeCalculator dbSizeCalculator) {
        this.dbSizeCalculator = dbSizeCalculator;
    }

    /**
     * The enum name, REQUEST or RESPONSE, is what is stored in and queried from the header_type
     * column.
     */
    private enum HeaderType {REQUEST, RESPONSE}

    @Override
    public List<TestStepRunHistoryEntry> findAll() {
        // LAZY leaves request and response content unset, yet fillRelations still issues three
        // queries per entry for messages and both header kinds.
        List<TestStepRunHistoryEntry> historyEntries = jdbcTemplate.query(FIND_ALL, new TestStepRunHistoryEntryRowMapper(FetchType.LAZY));
        fillRelations(historyEntries);
        return historyEntries;
    }


    @Override
    public TestStepRunHistoryEntry findById(Long id) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue(ID, id);
        TestStepRunHistoryEntry testStepRunHistoryEntry =
            jdbcTemplate.queryForObject(FIND_BY_ID, params, new TestStepRunHistoryEntryRowMapper(FetchType.EAGER));
        fillRelations(testStepRunHistoryEntry);
        return testStepRunHistoryEntry;
    }

    @Override
    public List<TestStepRunHistoryEntry> findAllInitialized() {
        List<TestStepRunHistoryEntry> historyEntries = jdbcTemplate.query(FIND_ALL, new TestStepRunHistoryEntryRowMapper(FetchType.EAGER));
        fillRelations(historyEntries);
        return historyEntries;
    }

    @Override
    public int findTestStepCountByExecutionIdAndTestCaseId(String executionId, String testCaseId) {
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue(EXECUTION_ID, executionId).addValue(TEST_CASE_ID, testCaseId);

        List<TestStepRunHistoryEntry> result = jdbcTemplate.query(
            FIND_BY_EXEC_ID_AND_TC_ID,
            params, new TestStepRunHistoryEntryRowMapper(FetchType.EAGER));

        return result.size();
    }

    @Override
    public List<TestStepRunHistoryEntry> findByExecutionId(String executionId, boolean initialized) {
        FetchType fetchType = initialized ? FetchType.EAGER : FetchType.LAZY;
        SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId);
        List<TestStepRunHistoryEntry> historyEntries = jdbcTemplate.query(
            FIND_BY_EXECUTION_ID,
            params, new TestStepRunHistoryEntryRowMapper(fetchType));

        fillRelations(historyEntries);
        return historyEntries;
    }

    @Override
    public void deleteRun(String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId);
        jdbcTemplate.update(DELETE_BY_EXECUTION_ID, params);
        testRunMetadataRepository.deleteByExecutionIds(Collections.singletonList(executionId));
    }

    @Override
    public TestStepRunHistoryEntry populate(TestStepRunHistoryEntry uninitializedEntry) {
        TestStepRunHistoryEntry testStepRunHistoryEntry = findById(uninitializedEntry.getId());
        return TestStepRunHistoryEntry.Builder.newInstance()
            .fromTestStepRunHistoryEntry(uninitializedEntry)
            .withRequestContent(testStepRunHistoryEntry.getRequestContent())
            .withResponseContent(testStepRunHistoryEntry.getResponseContent())
            .build();
    }


    @Override
    public Long addWithLimit(TestStepRunHistoryEntry entry, final Integer limit,
                             final String testRunModelItemId) {
        return transactionTemplate.execute(new TransactionCallback<Long>() {
            @Override
            public Long doInTransaction(TransactionStatus status) {
                Long entryId = internalAdd(entry);
                if (limit != null) {
                    deleteOldRunsAboveLimit(limit, testRunModelItemId);
                }

                deleteOldestRunsIfDatabaseIsFull();
                return entryId;
            }
        });
    }

    /**
     * Each pass deletes every history row of the current oldest execution, so the next lookup
     * yields a different id, or null once the table is empty, ending the loop. This ignores
     * saved_run and model item, and can remove the run just inserted if it is the oldest left.
     */
    private void deleteOldestRunsIfDatabaseIsFull() {
        String oldestExecutionId = getOldestExecutionId();
        while (dbSizeCalculator.isDatabaseAboutToReachFullSize() && oldestExecutionId != null) {
            logger.warn("Database is about to reach maximum size, deleting test run with execution id: " + oldestExecutionId);
            testRunMetadataRepository.deleteByExecutionIds(Collections.singletonList(oldestExecutionId));
            SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, oldestExecutionId);
            jdbcTemplate.update(DELETE_BY_EXECUTION_ID, params);
            oldestExecutionId = getOldestExecutionId();
        }
    }

    /**
     * Returns null when test_step_run_history has no rows, which is the loop's stop signal above.
     */
    private String getOldestExecutionId() {
        List<String> oldestExecutionId = jdbcTemplate.query(OLDEST_EXECUTION_ID, new MapSqlParameterSource(), new RowMapper<String>() {
            @Override
            public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                return rs.getString(EXECUTION_ID);
            }
        });
        if (oldestExecutionId.isEmpty()) {
            return null;
        }
        return oldestExecutionId.get(0);
    }

    /**
     * Metadata for the selected executions is deleted before their history rows.
     */
    private void deleteOldRunsAboveLimit(final Integer limit, final String testRunModelItemId) {
        List<String> oldRunExecutionIds = findExecutionIdsForOldRunsToBeDeleted(limit, testRunModelItemId);
        testRunMetadataRepository.deleteByExecutionIds(oldRunExecutionIds);
        deleteOldRuns(oldRunExecutionIds, limit, testRunModelItemId);
    }

    /**
     * Builds one parameter set per execution id so all deletes go to the database as a single
     * batch.
     */
    protected void deleteOldRuns(List<String> oldRunExecutionIds, Integer limit, String testRunModelItemId) {
        List<SqlParameterSource> sqlParameterSources = new ArrayList<SqlParameterSource>();

        for (String oldRunExecutionId : oldRunExecutionIds) {
            SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, oldRunExecutionId);
            sqlParameterSources.add(params);
        }
        jdbcTemplate.batchUpdate(DELETE_BY_EXECUTION_ID, sqlParameterSources.toArray(new SqlParameterSource[sqlParameterSources.size()]));
    }

    private List<String> findExecutionIdsForOldRunsToBeDeleted(final Integer limit, final String testRunModelItemId) {
        // Binds limit minus one as the subquery limit, so a limit of 3 keeps the two newest
        // qualifying executions found by the query. The caller guarantees limit is non-null before
        // this unboxing.
        SqlParameterSource params = new MapSqlParameterSource().addValue(LIMIT, limit - 1)
            .addValue(MODEL_ITEM_ID, testRunModelItemId);

        return jdbcTemplate.query(
            SELECT_OLD_RUNS_TO_BE_DELETED,
            params, new RowMapper<String>() {
                @Override
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    return rs.getString(EXECUTION_ID);
                }
            });
    }

    @Override
    public Long add(TestStepRunHistoryEntry entry) {
        throw new UnsupportedOperationException("This operation is not supported. Use #addWithLimit() instead");
    }

    /**
     * The row must be inserted first because headers and messages reference its generated id.
     */
    private Long internalAdd(TestStepRunHistoryEntry entry) {
        byte[] requestContent = Compression.compress(entry.getRequestContent());
        byte[] responseContent = Compression.compress(entry.getResponseContent());

        // Sizes record the length of the compressed bytes, with 0 when compression yields null.
        long requestSize = requestContent == null ? 0 : requestContent.length;
        long responseSize = responseContent == null ? 0 : responseContent.length;
        SqlParameterSource parameters = new MapSqlParameterSource()
            .addValue(TEST_STEP_ID, entry.getTestStepId())
            .addValue(NAME, entry.getTestStepName())
            .addValue(ICON_PATH, entry.getIconPath())
            .addValue(TEST_CASE_NAME, entry.getTestCaseName())
            .addValue(TEST_SUITE_NAME, entry.getTestSuiteName())
            .addValue(EXECUTION_ID, entry.getExecutionId())
            .addValue(TEST_CASE_ID, entry.getTestCaseId())
            .addValue(STATUS, entry.getStatus())
            .addValue(STARTED, entry.getStarted())
            .addValue(DURATION, entry.getDuration())
            .addValue(ENVIRONMENT, entry.getEnvironment())
            .addValue(REQUEST_SIZE, requestSize)
            .addValue(REQUEST_CONTENT, requestContent)
            .addValue(RESPONSE_SIZE, responseSize)
            .addValue(RESPONSE_CONTENT, responseContent);

        Number number = insert.executeAndReturnKey(parameters);
        long entryId = number.longValue();
        addHeaders(entryId, entry.getRequestHeaders(), HeaderType.REQUEST);
        addHeaders(entryId, entry.getResponseHeaders(), HeaderType.RESPONSE);
        addMessages(entryId, entry);
        return entryId;
    }

    @Override
    public void deleteAll() {
        jdbcTemplate.getJdbcOperations().update(CLEAR_RUN_HISTORY);
    }

    @Override
    public void delete(TestStepRunHistoryEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, entry.getId());
        jdbcTemplate.update(DELETE_TEST_STEP_RUN, params);
    }

    private void fillRelations(List<TestStepRunHistoryEntry> entries) {
        for (TestStepRunHistoryEntry entry : entries) {
            fillRelations(entry);
        }
    }

    /**
     * Order is messages, then request headers, then response headers, each one query against the
     * entry's id.
     */
    private void fillRelations(TestStepRunHistoryEntry entry) {
        fillMessages(entry);
        fillRequestHeaders(entry);
        fillResponseHeaders(entry);
    }

    /**
     * Messages are appended to the entry in the order the query returns them.
     */
    private void fillMessages(TestStepRunHistoryEntry entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, entry.getId());

        List<TestStepRunMessage> testStepRunMessages = jdbcTemplate.query(FIND_MESSAGES, params, new RowMapper<TestStepRunMessage>() {
            @Override
            public TestStepRunMessage mapRow(ResultSet rs, int rowNum) throws SQLException {
                return new TestStepRunMessage(rs.getString(MESSAGE), rs.getString(TYPE));
            }
        });

        for (TestStepRunMessage testStepRunMessage : testStepRunMessages) {
            entry.addMessage(testStepRunMessage);
        }
    }

    /**
     * Each header row is a name and value pair; a name with several values arrives as several rows
     * and is added once per row.
     */
    private void fillResponseHeaders(TestStepRunHistoryEntry entry) {
        List<String[]> responseHeaders = findHeaders(entry, HeaderType.RESPONSE);
        for (String[] responseHeader : responseHeaders) {
            entry.addResponseHeader(responseHeader[0], responseHeader[1]);
        }
    }

    private void fillRequestHeaders(TestStepRunHistoryEntry entry) {
        List<String[]> requestHeaders = findHeaders(entry, HeaderType.REQUEST);
        for (String[] requestHeader : requestHeaders) {
            entry.addRequestHeader(requestHeader[0], requestHeader[1]);
        }
    }

    /**
     * Filters by both history id and header type, so request and response headers of one entry
     * stay separate.
     */
    private List<String[]> findHeaders(final TestStepRunHistoryEntry entry, final HeaderType headerType) {
        SqlParameterSource params = new MapSqlParameterSource()
            .addValue(ID, entry.getId())
            .addValue(HEADER_TYPE, headerType.name());
        return jdbcTemplate.query(FIND_HEADERS, params, new RowMapper<String[]>() {
            @Override
            public String[] mapRow(ResultSet rs, int rowNum) throws SQLException {
                // Index 0 holds the header name and index 1 the value, as the fill methods expect.
                String[] header = new String[2];
                header[0] = rs.getString(HEADER_NAME);
                header[1] = rs.getString(HEADER_VALUE);
                return header;
            }
        });
    }

    /**
     * Unlike addHeaders there is no null check, so the entry must return a message collection,
     * possibly empty.
     */
    private void addMessages(long entryId, TestStepRunHistoryEntry entry) {
        List<SqlParameterSource> sqlParameterSources = new ArrayList<SqlParameterSource>();

        for (TestStepRunMessage testStepRunMessage : entry.getTestStepRunMessages()) {
            SqlParameterSource params = new MapSqlParameterSource()
                .addValue(ID, entryId)
                .addValue(MESSAGE, testStepRunMessage.getMessage())
                .addValue(TYPE, testStepRunMessage.getType());
            sqlParameterSources.add(params);
        }
        jdbcTemplate.batchUpdate(INSERT_MESSAGE, sqlParameterSources.toArray(new SqlParameterSource[sqlParameterSources.size()]));
    }

    /**
     * Flattens a name-to-values map into one row per value. Example: Accept mapped to a and b plus
     * Host mapped to h gives three rows in one batch. A null map inserts nothing.
     */
    private void addHeaders(long id, Map<String, List<String>> headers, HeaderType type) {
        if (headers == null) {
            return;
        }
        List<SqlParameterSource> sqlParameterSources = new ArrayList<SqlParameterSource>();

        for (Map.Entry<String, List<String>> listEntry : headers.entrySet()) {
            for (String s : listEntry.getValue()) {
                SqlParameterSource params = new MapSqlParameterSource()
                    .addValue(ID, id)
                    .addValue(HEADER_TYPE, type.name())
                    .addValue(HEADER_NAME, listEntry.getKey())
                    .addValue(HEADER_VALUE, s);

                sqlParameterSources.add(params);
            }
        }

        jdbcTemplate.batchUpdate(INSERT_HEADER, sqlParameterSources.toArray(new SqlParameterSource[sqlParameterSources.size()]));
    }

    /**
     * Controls whether the row mapper reads the content blobs.
     */
    private enum FetchType {EAGER, LAZY}

    /**
     * Maps one test_step_run_history row to an entry; relations are added afterwards by
     * fillRelations, not here.
     */
    private static class TestStepRunHistoryEntryRowMapper implements RowMapper<TestStepRunHistoryEntry> {
        private FetchType fetchType;

        public TestStepRunHistoryEntryRowMapper(FetchType fetchType) {
            this.fetchType = fetchType;
        }

        @Override
        public TestStepRunHistoryEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            TestStepRunHistoryEntry.Builder builder = TestStepRunHistoryEntry.Builder.newInstance()
                .withId(resultSet.getLong(ID))
                .withExecutionId(resultSet.getString(EXECUTION_ID))
                .withTestStepId(resultSet.getString(TEST_STEP_ID))
                .withTestStepName(resultSet.getString(NAME))
                .withIconPath(resultSet.getString(ICON_PATH))
                .withTestCaseId(resultSet.getString(TEST_CASE_ID))
                .withTestCaseName(resultSet.getString(TEST_CASE_NAME))
                .withTestSuiteName(resultSet.getString(TEST_SUITE_NAME))
                .withTimeStamp(resultSet.getTimestamp(STARTED).getTime())
                .withDuration(resultSet.getLong(DURATION))
                .withStatus(resultSet.getString(STATUS))
                .withEnvironment(resultSet.getString(ENVIRONMENT));

            // Sizes are taken from the byte length read from each blob, not from the stored size
            // columns; with LAZY neither content nor sizes are set on the builder.
            if (fetchType == FetchType.EAGER) {
                byte[] requestContent = DbUtils.getBytesFromBlob(resultSet, REQUEST_CONTENT);
                builder.withRequestContent(requestContent);
                int requestSize = requestContent == null ? 0 : requestContent.length;
                builder.withRequestSize(requestSize);

                byte[] responseContent = DbUtils.getBytesFromBlob(resultSet, RESPONSE_CONTENT);
                builder.withResponseContent(responseContent);
                int responseSize = responseContent == null ? 0 : responseContent.length;
                builder.withResponseSize(responseSize);
            }
            return builder.build();
        }
    }
}
