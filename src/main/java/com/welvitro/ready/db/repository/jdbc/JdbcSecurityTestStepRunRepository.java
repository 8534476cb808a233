/*
 * Persists security test step runs as a three-level tree and reads that tree back: a
 * security_test_step_run row, its security_scan rows, and their security_scan_request rows. Every
 * read first maps the top-level rows. The fillRelations overloads then walk down, querying scans
 * per run and requests per scan, and loading each request's test step history entry through
 * TestStepRunHistoryEntryRepository. Writes go only through addWithLimit, which in one Spring
 * transaction inserts each parent before its children so each child row can carry the parent's
 * generated id, then prunes older unsaved runs of the same model item. The metadata repository is
 * set by setter injection after construction and must be present before deleteRun or addWithLimit
 * is called.
 */
package com.welvitro.ready.db.repository.jdbc;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.SecurityScanRequestRun;
import com.welvitro.ready.db.model.SecurityScanRun;
import com.welvitro.ready.db.model.SecurityTestStepRun;
import com.welvitro.ready.db.model.TestStepRunHistoryEntry;
import com.welvitro.ready.db.repository.SecurityTestStepRunRepository;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;
import com.welvitro.ready.db.repository.TestStepRunHistoryEntryRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class JdbcSecurityTestStepRunRepository implements SecurityTestStepRunRepository {

    /**
     * Column names, also used as named-parameter keys and as SimpleJdbcInsert column keys, so each
     * value must match the table column exactly.
     */
    private static final String ID = "id";
    private static final String STATUS = "status";
    private static final String STARTED = "started";
    private static final String DURATION = "duration";
    private static final String EXECUTION_ID = "execution_id";
    private static final String TEST_STEP_ID = "test_step_id";
    private static final String TEST_STEP_NAME = "test_step_name";
    private static final String NAME = "name";
    private static final String CHANGED_PARAM_STRING = "changed_param_string";
    private static final String TEST_STEP_RUN_HISTORY_ID = "test_step_run_history_id";
    private static final String SECURITY_TEST_STEP_RUN_ID = "security_test_step_run_id";
    /**
     * Maps to the security_scan_id column of security_scan_request, which links a request row to
     * its parent scan.
     */
    private static final String SECURITY_SCAN_RUN_ID = "security_scan_id";
    /**
     * Named parameter of the pruning query; it is bound to limit minus one, not to the caller's
     * limit.
     */
    private static final String LIMIT = "limit";

    private static final String MODEL_ITEM_ID = "model_item_id";

    private static final String FIND_ALL = "select * from security_test_step_run t order by t.id";
    private static final String FIND_BY_ID = "select * from security_test_step_run t where id = :id";
    /**
     * Has no order by clause, so the rows come back in whatever order the database returns them.
     */
    private static final String FIND_BY_EXECUTION_ID = "select * from security_test_step_run where execution_id = :execution_id";
    /**
     * Both child queries bind :id to the parent's id: the run id when loading scans, the scan id
     * when loading requests.
     */
    private static final String FIND_SECURITY_SCANS = "select * from security_scan where security_test_step_run_id = :id";
    private static final String FIND_SECURITY_SCAN_REQUESTS = "select * from security_scan_request where security_scan_id = :id";

    private static final String DELETE_SECURITY_TEST_STEP_RUN_BY_ID = "delete from security_test_step_run where id = :id";
    private static final String DELETE_SECURITY_TEST_STEP_RUN_BY_EXECUTION_ID = "delete from security_test_step_run where execution_id = :execution_id";
    /**
     * Has no where clause and removes every run row; used by deleteAll.
     */
    private static final String CLEAR_RUN_HISTORY = "delete from security_test_step_run";
    // Unsaved security runs of a model item that are older than the newest :limit unsaved ones
    private static final String SELECT_OLD_RUNS_TO_BE_DELETED =
        "select distinct h.execution_id " +
            "from security_test_step_run th, test_run_history h " +
            "where h.model_item_id= :model_item_id and h.execution_id=th.execution_id " +
            "and h.execution_id not in (select distinct execution_id from saved_run) and " +
            "h.execution_id not in  (select execution_id from test_run_history h where h.model_item_id = :model_item_id " +
            "and      exists" +
            "(select 1 from security_test_step_run th where th.execution_id=h.execution_id) " +
            "and      execution_id not in (select execution_id from saved_run) order by id desc limit :limit )";
    /**
     * Each insert reports the generated id column, which the write methods store back into the
     * model objects before inserting their children.
     */
    private final SimpleJdbcInsert insert;
    private final SimpleJdbcInsert insertSecurityScan;
    private final SimpleJdbcInsert insertSecurityScanRequest;

    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final TransactionTemplate transactionTemplate;
    private TestStepRunHistoryEntryRepository testStepRunHistoryEntryRepository;
    /**
     * Set by setter injection, so it is null until setTestRunMetadataRepository runs; deleteRun
     * and the pruning step of addWithLimit dereference it.
     */
    private TestRunMetadataRepository testRunMetadataRepository;

    private static class SecurityTestStepRunRowMapper implements RowMapper<SecurityTestStepRun> {

        @Override
        public SecurityTestStepRun mapRow(ResultSet resultSet, int i) throws SQLException {
            SecurityTestStepRun securityTestStepRun = new SecurityTestStepRun();
            securityTestStepRun.setId(resultSet.getLong(ID));
            // A null started column makes getTimestamp return null, and this line then throws
            // NullPointerException; the millis are copied into a plain java.util.Date, dropping
            // sub-millisecond precision.
            securityTestStepRun.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            securityTestStepRun.setDuration(resultSet.getLong(DURATION));
            securityTestStepRun.setStatus(resultSet.getString(STATUS));
            securityTestStepRun.setExecutionId(resultSet.getString(EXECUTION_ID));
            securityTestStepRun.setTestStepName(resultSet.getString(TEST_STEP_NAME));
            securityTestStepRun.setTestStepId(resultSet.getString(TEST_STEP_ID));
            return securityTestStepRun;
        }
    }

    private static class SecurityScanRunRowMapper implements RowMapper<SecurityScanRun> {

        @Override
        public SecurityScanRun mapRow(ResultSet resultSet, int i) throws SQLException {
            SecurityScanRun securityScanRun = new SecurityScanRun();
            securityScanRun.setId(resultSet.getLong(ID));
            securityScanRun.setName(resultSet.getString(NAME));
            securityScanRun.setStatus(resultSet.getString(STATUS));
            securityScanRun.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            securityScanRun.setDuration(resultSet.getLong(DURATION));
            return securityScanRun;
        }
    }

    private static class SecurityScanRequestRunRowMapper implements RowMapper<SecurityScanRequestRun> {

        @Override
        public SecurityScanRequestRun mapRow(ResultSet resultSet, int i) throws SQLException {
            SecurityScanRequestRun securityScanRequestRun = new SecurityScanRequestRun();
            securityScanRequestRun.setId(resultSet.getLong(ID));
            // Only the history entry id is read here; the request-level fillRelations later loads
            // the entry itself from this id.
            securityScanRequestRun.setTestStepRunHistoryEntryId(resultSet.getLong(TEST_STEP_RUN_HISTORY_ID));
            securityScanRequestRun.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            securityScanRequestRun.setDuration(resultSet.getLong(DURATION));
            securityScanRequestRun.setChangedParameterString(resultSet.getString(CHANGED_PARAM_STRING));
            securityScanRequestRun.setStatus(resultSet.getString(STATUS));
            return securityScanRequestRun;
        }
    }

    @Inject
    public JdbcSecurityTestStepRunRepository(DataSource dataSource, TestStepRunHistoryEntryRepository testStepRunHistoryEntryRepository) {
        this.testStepRunHistoryEntryRepository = testStepRunHistoryEntryRepository;
        // jdbcTemplate and the three inserts use the same DataSource this manager binds, and
        // Spring's JDBC helpers obtain connections through it, so their statements join a
        // transaction started by transactionTemplate.
        DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        transactionTemplate = new TransactionTemplate(transactionManager);
        insert = new SimpleJdbcInsert(dataSource)
            .withTableName("security_test_step_run")
            .usingGeneratedKeyColumns(ID);
        insertSecurityScan = new SimpleJdbcInsert(dataSource)
            .withTableName("security_scan")
            .usingGeneratedKeyColumns(ID);
        insertSecurityScanRequest = new SimpleJdbcInsert(dataSource)
            .withTableName("security_scan_request")
            .usingGeneratedKeyColumns(ID);
    }

    @Inject
    public void setTestRunMetadataRepository(TestRunMetadataRepository testRunMetadataRepository) {
        this.testRunMetadataRepository = testRunMetadataRepository;
    }

    @Override
    public List<SecurityTestStepRun> findByExecutionId(String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId);
        // Returns an empty list when nothing matches, in which case fillRelations issues no
        // further queries.
        List<SecurityTestStepRun> securityTestStepRuns = jdbcTemplate.query(FIND_BY_EXECUTION_ID, params, new SecurityTestStepRunRowMapper());
        fillRelations(securityTestStepRuns);
        return securityTestStepRuns;
    }

    @Override
    public List<SecurityTestStepRun> findAll() {
        List<SecurityTestStepRun> securityTestStepRuns = jdbcTemplate.query(FIND_ALL, new SecurityTestStepRunRowMapper());

        fillRelations(securityTestStepRuns);

        return securityTestStepRuns;
    }

    /**
     * Loading issues one query per node. For one run with 2 scans of 3 requests each, this issues
     * 1 scan query, 2 request queries and 6 history lookups.
     */
    private void fillRelations(List<SecurityTestStepRun> securityTestStepRuns) {
        for (SecurityTestStepRun securityTestStepRun : securityTestStepRuns) {
            fillRelations(securityTestStepRun);
        }
    }

    private void fillRelations(SecurityTestStepRun securityTestStepRun) {
        fillSecurityScanRuns(securityTestStepRun);
    }

    private void fillSecurityScanRuns(SecurityTestStepRun securityTestStepRun) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, securityTestStepRun.getId());
        List<SecurityScanRun> securityScans = jdbcTemplate.query(FIND_SECURITY_SCANS, params, new SecurityScanRunRowMapper());
        for (SecurityScanRun securityScan : securityScans) {
            // The scan's requests are filled before it is attached, so the run receives scans
            // whose requests are already loaded.
            fillRelations(securityScan);
            securityTestStepRun.addSecurityScanRun(securityScan);
        }
    }

    private void fillRelations(SecurityScanRun securityScan) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, securityScan.getId());
        List<SecurityScanRequestRun> securityScanRequestRuns = jdbcTemplate.query(FIND_SECURITY_SCAN_REQUESTS, params, new SecurityScanRequestRunRowMapper());
        for (SecurityScanRequestRun securityScanRequestRun : securityScanRequestRuns) {
            fillRelations(securityScanRequestRun);
            securityScan.addSecurityScanRequestRun(securityScanRequestRun);
        }
    }

    private void fillRelations(SecurityScanRequestRun securityScanRequestRun) {
        // Makes one findById call per request row; what comes back for an unknown id depends on
        // that repository.
        TestStepRunHistoryEntry stepRunHistoryEntry = testStepRunHistoryEntryRepository.findById(securityScanRequestRun.getTestStepRunHistoryEntryId());
        securityScanRequestRun.setTestStepRunHistoryEntry(stepRunHistoryEntry);
    }

    @Override
    public SecurityTestStepRun findById(Long id) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, id);
        // queryForObject throws EmptyResultDataAccessException when no row has this id, so a
        // missing run raises an exception instead of returning null.
        SecurityTestStepRun securityTestStepRun = jdbcTemplate.queryForObject(FIND_BY_ID, params, new SecurityTestStepRunRowMapper());
        fillRelations(securityTestStepRun);
        return securityTestStepRun;
    }

    @Override
    public Long add(SecurityTestStepRun entry) {
        // Plain insertion is refused; callers must use addWithLimit so that each insert is
        // followed by pruning.
        throw new UnsupportedOperationException("This operation is not supported. Use #addWithLimit() instead");
    }

    @Override
    public long addWithLimit(final SecurityTestStepRun entry, final Integer limit, final String testRunModelItemId) {
        // Parameters are built outside the callback; the id column is left out because the
        // database generates it.
        final SqlParameterSource parameters = new MapSqlParameterSource()
            .addValue(EXECUTION_ID, entry.getExecutionId())
            .addValue(STATUS, entry.getStatus())
            .addValue(STARTED, entry.getStarted())
            .addValue(DURATION, entry.getDuration())
            .addValue(TEST_STEP_NAME, entry.getTestStepName())
            .addValue(TEST_STEP_ID, entry.getTestStepId());

        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                // Order matters: the run row comes first so its generated id exists for the scan
                // rows, and pruning follows the inserts. If any step throws, the transaction rolls
                // back, but ids already set on the entry and its children remain on those objects.
                Number number = insert.executeAndReturnKey(parameters);
                entry.setId(number.longValue());
                insertSecurityScan(entry.getId(), entry.getSecurityScanRuns(), limit, testRunModelItemId);
                deleteOldRuns(testRunModelItemId, limit);
            }
        });
        // The id was set inside the callback, and execute returns only after the callback
        // finishes, so it is present here.
        return entry.getId();
    }

    @Override
    public void deleteRun(String executionId) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, executionId);
        // Security rows go first, then metadata for the same execution id, passed as a one-element
        // list.
        jdbcTemplate.update(DELETE_SECURITY_TEST_STEP_RUN_BY_EXECUTION_ID, params);
        testRunMetadataRepository.deleteByExecutionIds(Arrays.asList(executionId));
    }

    private void deleteOldRuns(String testRunModelItemId, Integer limit) {

        // Runs inside addWithLimit's transaction. Metadata for the chosen execution ids is removed
        // before their security rows, and the row deletes are then sent as one JDBC batch with one
        // statement per id.
        List<String> oldRunExecutionIds = findExecutionIdsForOldRunsToBeDeleted(limit, testRunModelItemId);
        testRunMetadataRepository.deleteByExecutionIds(oldRunExecutionIds);
        List<SqlParameterSource> batch = new ArrayList<SqlParameterSource>();
        for (String oldRunExecutionId : oldRunExecutionIds) {
            SqlParameterSource params = new MapSqlParameterSource().addValue(EXECUTION_ID, oldRunExecutionId);
            batch.add(params);
        }

        jdbcTemplate.batchUpdate(DELETE_SECURITY_TEST_STEP_RUN_BY_EXECUTION_ID, batch.toArray(new SqlParameterSource[batch.size()]));
    }

    private List<String> findExecutionIdsForOldRunsToBeDeleted(Integer limit, String testRunModelItemId) {
        // The query spares the newest limit-1 unsaved executions of the model item, ordered by
        // test_run_history id, and returns the rest. For example, limit 5 binds 4; with 7 unsaved
        // executions that have security rows, the 4 with the highest history ids are kept and 3
        // execution ids are returned. A null limit throws NullPointerException when unboxed.
        SqlParameterSource params = new MapSqlParameterSource().addValue(LIMIT, limit - 1).addValue(MODEL_ITEM_ID, testRunModelItemId);
        return jdbcTemplate.query(SELECT_OLD_RUNS_TO_BE_DELETED, params,
            new RowMapper<String>() {
                @Override
                public String mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Only the execution id column is read; distinct in the query keeps each id
                    // once.
                    return rs.getString("execution_id");
                }
            });
    }

    /**
     * Each scan is inserted before its requests so its generated id can be written into their
     * security_scan_id column.
     */
    private void insertSecurityScan(long securityTestStepRunId, List<SecurityScanRun> securityScanRuns, Integer limit, String testRunModelItemId) {
        for (SecurityScanRun securityScanRun : securityScanRuns) {
            final SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(SECURITY_TEST_STEP_RUN_ID, securityTestStepRunId)
                .addValue(NAME, securityScanRun.getName())
                .addValue(STATUS, securityScanRun.getStatus())
                .addValue(STARTED, securityScanRun.getStarted())
                .addValue(DURATION, securityScanRun.getDuration());
            Number number = insertSecurityScan.executeAndReturnKey(parameters);
            securityScanRun.setId(number.longValue());
            insertSecurityScanRequests(securityScanRun.getId(), securityScanRun.getScanRequestRuns(), limit, testRunModelItemId);
        }
    }

    private void insertSecurityScanRequests(long securityScanRunId, List<SecurityScanRequestRun> scanRequestRuns, Integer limit, String testRunModelItemId) {
        for (SecurityScanRequestRun scanRequestRun : scanRequestRuns) {
            // The linked history entry is stored first through the other repository, with the same
            // limit and model item; the id it returns becomes this request's
            // test_step_run_history_id.
            long testStepEntryId = testStepRunHistoryEntryRepository.addWithLimit(scanRequestRun.getTestStepRunHistoryEntry(), limit, testRunModelItemId);
            final SqlParameterSource parameters = new MapSqlParameterSource()
                .addValue(SECURITY_SCAN_RUN_ID, securityScanRunId)
                .addValue(TEST_STEP_RUN_HISTORY_ID, testStepEntryId)
                .addValue(CHANGED_PARAM_STRING, scanRequestRun.getChangedParameterString())
                .addValue(STATUS, scanRequestRun.getStatus())
                .addValue(STARTED, scanRequestRun.getStarted())
                .addValue(DURATION, scanRequestRun.getDuration());
            Number number = insertSecurityScanRequest.executeAndReturnKey(parameters);
            // Stores the generated id back on the model, matching the run and scan inserts.
            scanRequestRun.setId(number.longValue());
        }
    }

    @Override
    public void delete(SecurityTestStepRun entry) {
        SqlParameterSource params = new MapSqlParameterSource().addValue(ID, entry.getId());
        // Removes only the run row by id; unlike deleteRun, it leaves run metadata untouched.
        jdbcTemplate.update(DELETE_SECURITY_TEST_STEP_RUN_BY_ID, params);
    }

    @Override
    public void deleteAll() {
        // Takes no parameters, so the plain JdbcOperations is used; metadata rows are not touched.
        jdbcTemplate.getJdbcOperations().update(CLEAR_RUN_HISTORY);
    }
}
