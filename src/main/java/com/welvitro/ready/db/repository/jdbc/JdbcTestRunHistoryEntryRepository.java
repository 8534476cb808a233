/*
 * Stores and reads test run history rows through Spring JDBC. Each row is joined to an optional
 * saved_run row by execution id, and a flag is added saying whether step-level run records exist
 * for it. Every read query extends one shared select prefix and is turned into objects by one row
 * mapper, so a column added to the select must also be read there. New rows go through
 * SimpleJdbcInsert, which hands back the generated id, and updates build their statement from the
 * parameter names. Making a run the baseline runs two statements inside one transaction.
 */
package com.welvitro.ready.db.repository.jdbc;

import com.google.inject.Inject;
import com.welvitro.ready.db.model.TestRunHistoryEntry;
import com.welvitro.ready.db.model.TestRunType;
import com.welvitro.ready.db.repository.TestRunHistoryEntryRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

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

public class JdbcTestRunHistoryEntryRepository implements TestRunHistoryEntryRepository {
    /**
     * These constants serve both as result-set column labels and as named-parameter keys; update
     * turns the keys straight into column names, so each must match a real test_run_history
     * column.
     */
    private static final String ID = "id";
    private static final String MODEL_ITEM_ID = "model_item_id";
    private static final String PROJECT_ID = "project_id";
    private static final String EXECUTION_ID = "execution_id";
    private static final String SAVED = "saved";
    private static final String BASELINE = "baseline";
    private static final String NAME = "name";
    private static final String TYPE = "type";
    private static final String STARTED = "started";
    private static final String DURATION = "duration";
    private static final String TEST_STEPS_CONFIGURED = "test_steps_configured";
    private static final String TEST_STEPS_RUN = "test_steps_run";
    private static final String ASSERTIONS_FAILED = "assertions_failed";
    private static final String ASSERTIONS_CONFIGURED = "assertions_configured";
    private static final String ASSERTIONS_RUN = "assertions_run";
    private static final String ENVIRONMENT = "environment";
    private static final String STOP_REASON = "stop_reason";
    private static final String TEST_STEPS_FAILED = "test_steps_failed";
    private static final String HAS_RUNS = "has_runs";

    /**
     * Used only as a parameter name for the row cap, never as a column.
     */
    private static final String LIMIT = "limit";

    /**
     * The left join keeps runs that have no saved_run row; their saved and baseline come back SQL
     * null, which getBoolean reads as false. Both tables carry execution_id, and JDBC returns the
     * first column with a matching label, so the mapper reads h.execution_id even when r's is
     * null.
     */
    private static final String QUERY_START = "select h.*, r.*, " +
            "(select count(*) > 0 from test_step_run_history sh where h.execution_id = sh.execution_id) as has_runs " +
            "from test_run_history h left join saved_run r on h.execution_id = r.execution_id";
    private static final String FIND_BY_ID = QUERY_START + " where id = :id";
    private static final String FIND_ALL = QUERY_START + " order by id";
    private static final String FIND_BY_PROJECT = QUERY_START + " where project_id = :project_id order by id";
    /**
     * Keeps runs that have at least one record in either step table and are not saved, newest
     * first by id, capped by the limit parameter.
     */
    private static final String FIND_LATEST_NON_ARCHIVED_RUNS_WITH_STEPS = QUERY_START + " where model_item_id = :model_item_id " +
            "and (exists (select 1 from test_step_run_history s where h.execution_id = s.execution_id) " +
            " or exists(select 1 from security_test_step_run s where h.execution_id = s.execution_id)) " +
            "and (r.saved is NULL or r.saved=false) order by id desc limit :limit";
    private static final String FIND_LATEST_NON_ARCHIVED_RUNS = QUERY_START + " where model_item_id = :model_item_id " +
            "and (r.saved is NULL or r.saved=false) order by id desc limit :limit";
    private static final String FIND_BY_MODEL_ITEM_ID_AND_EXECUTION_ID = QUERY_START + " where h.model_item_id = :model_item_id and h.execution_id = :execution_id";
    /**
     * Archived means saved is explicitly true; unlike the non-archived queries there is no cap.
     */
    private static final String FIND_ARCHIVED_RUNS = QUERY_START + " where model_item_id = :model_item_id " +
            "and (exists (select 1 from test_step_run_history s where h.execution_id = s.execution_id) " +
            " or exists(select 1 from security_test_step_run s where h.execution_id = s.execution_id)) " +
            "and r.saved=true order by id desc";
    /**
     * Clears the baseline flag on every saved_run row whose execution belongs to the model item,
     * not just on the current baseline.
     */
    private static final String RESET_BASELINE_FOR_MODEL_ITEM = "update saved_run set baseline = false where execution_id in (select distinct execution_id from test_run_history where model_item_id = :model_item_id)";
    /**
     * Upserts by execution_id; the values are positional, so their order must follow the saved_run
     * column order.
     */
    private static final String SET_EXECUTION_AS_BASELINE = "merge into saved_run key(execution_id) values (:execution_id,:saved,:baseline)";
    /**
     * Empties only the history table; saved_run rows stay behind.
     */
    private static final String TRUNCATE_TABLE = "truncate table test_run_history";
    private static final String DELETE_TEST_RUN = "delete from test_run_history where id = :id";
    /**
     * Nothing here limits the match to one row, so callers take the first.
     */
    private static final String FIND_BASELINE_RUN = QUERY_START +" where h.model_item_id = :model_item_id and r.baseline = true";

    private final NamedParameterJdbcTemplate jdbcTemplate;
    private final SimpleJdbcInsert insert;
    private final SimpleJdbcInsert savedRunsInsert;
    private final TransactionTemplate transactionTemplate;

    /**
     * Reads every column by label. Numeric columns that are SQL null become 0 and null booleans
     * become false, but a null or unknown type makes valueOf throw, and a null started timestamp
     * throws as well.
     */
    private static class TestRunHistoryEntryRowMapper implements RowMapper<TestRunHistoryEntry> {
        @Override
        public TestRunHistoryEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            TestRunHistoryEntry entry = new TestRunHistoryEntry();
            entry.setId(resultSet.getLong(ID));
            entry.setModelItemId(resultSet.getString(MODEL_ITEM_ID));
            entry.setName(resultSet.getString(NAME));
            entry.setExecutionId(resultSet.getString(EXECUTION_ID));
            entry.setType(TestRunType.valueOf(resultSet.getString(TYPE)));
            entry.setStarted(new Date(resultSet.getTimestamp(STARTED).getTime()));
            entry.setDuration(resultSet.getLong(DURATION));
            entry.setTestStepsConfigured(resultSet.getLong(TEST_STEPS_CONFIGURED));
            entry.setTestStepsRun(resultSet.getLong(TEST_STEPS_RUN));
            entry.setTestStepsFailed(resultSet.getLong(TEST_STEPS_FAILED));
            entry.setAssertionsFailed(resultSet.getLong(ASSERTIONS_FAILED));
            entry.setAssertionsConfigured(resultSet.getLong(ASSERTIONS_CONFIGURED));
            entry.setAssertionsRun(resultSet.getLong(ASSERTIONS_RUN));
            entry.setEnvironment(resultSet.getString(ENVIRONMENT));
            entry.setStopReason(resultSet.getString(STOP_REASON));
            entry.setBaseline(resultSet.getBoolean(BASELINE));
            entry.setSaved(resultSet.getBoolean(SAVED));
            entry.setHasRuns(resultSet.getBoolean(HAS_RUNS));
            entry.setProjectId(resultSet.getString(PROJECT_ID));
            return entry;
        }
    }

    /**
     * The transaction manager and the named template share one DataSource. Spring's JDBC template
     * fetches its connection through the manager's bound transaction, so statements run inside
     * transactionTemplate share one connection and commit together.
     */
    @Inject
    public JdbcTestRunHistoryEntryRepository(DataSource dataSource) {
        final DataSourceTransactionManager transactionManager = new DataSourceTransactionManager(dataSource);
        this.jdbcTemplate = new NamedParameterJdbcTemplate(transactionManager.getDataSource());
        this.transactionTemplate = new TransactionTemplate(transactionManager);
        // The id column is left to the database and read back as the generated key.
        this.insert = new SimpleJdbcInsert(dataSource)
                .withTableName("test_run_history")
                .usingGeneratedKeyColumns(ID);
        // saved_run has no generated key, so only a plain insert is configured.
        this.savedRunsInsert = new SimpleJdbcInsert(dataSource).withTableName("saved_run");
    }

    @Override
    public List<TestRunHistoryEntry> findAll() {
        return jdbcTemplate.query(FIND_ALL, new TestRunHistoryEntryRowMapper());
    }

    @Override
    public List<TestRunHistoryEntry> findByProjectId(String projectId) {
        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue(PROJECT_ID, projectId);
        return jdbcTemplate.query(FIND_BY_PROJECT, params, new TestRunHistoryEntryRowMapper());
    }

    @Override
    @SuppressWarnings("SpringJavaAutowiringInspection")
    public List<TestRunHistoryEntry> findEntriesWithMissingProjectId() {
        // Finds rows where project_id was never filled in, so callers can backfill them.
        return jdbcTemplate.query(QUERY_START+" where project_id is null", new TestRunHistoryEntryRowMapper());
    }

    @Override
    public TestRunHistoryEntry findById(Long id) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue(ID, id);
        // queryForObject throws when no row matches rather than returning null, unlike
        // findBaseline and findByModelItemAndExecutionId.
        return jdbcTemplate.queryForObject(FIND_BY_ID, params, new TestRunHistoryEntryRowMapper());
    }

    @Override
    @SuppressWarnings("SpringJavaAutowiringInspection")
    public Long add(TestRunHistoryEntry entry) {
        // The id is omitted so the database assigns it. Saved, baseline and hasRuns are not
        // written because they come from saved_run or the subquery. A null type throws here.
        final SqlParameterSource parameters =
                new MapSqlParameterSource()
                        .addValue(MODEL_ITEM_ID, entry.getModelItemId())
                        .addValue(NAME, entry.getName())
                        .addValue(EXECUTION_ID, entry.getExecutionId())
                        .addValue(TYPE, entry.getType().name())
                        .addValue(STARTED, entry.getStarted())
                        .addValue(DURATION, entry.getDuration())
                        .addValue(TEST_STEPS_CONFIGURED, entry.getTestStepsConfigured())
                        .addValue(TEST_STEPS_RUN, entry.getTestStepsRun())
                        .addValue(TEST_STEPS_FAILED, entry.getTestStepsFailed())
                        .addValue(ASSERTIONS_FAILED, entry.getAssertionsFailed())
                        .addValue(ASSERTIONS_CONFIGURED, entry.getAssertionsConfigured())
                        .addValue(ASSERTIONS_RUN, entry.getAssertionsRun())
                        .addValue(ENVIRONMENT, entry.getEnvironment())
                        .addValue(PROJECT_ID, entry.getProjectId())
                        .addValue(STOP_REASON, entry.getStopReason());
        // Writes the generated key back into the passed entry, so the caller's object matches the
        // stored row.
        final Number number = insert.executeAndReturnKey(parameters);
        long id = number.longValue();
        entry.setId(id);
        return id;
    }

    @Override
    @SuppressWarnings("SpringJavaAutowiringInspection")
    public void delete(TestRunHistoryEntry entry) {
        // Deletes only by id; any saved_run row for the same execution is left in place.
        final SqlParameterSource params = new MapSqlParameterSource().addValue(ID, entry.getId());
        jdbcTemplate.update(DELETE_TEST_RUN, params);
    }

    @Override
    public void deleteAll() {
        // TRUNCATE has no parameters, so it goes through the plain JdbcOperations.
        jdbcTemplate.getJdbcOperations().update(TRUNCATE_TABLE);
    }

    @Override
    public List<TestRunHistoryEntry> findArchivedRuns(String modelItemId) {
        final SqlParameterSource params = new MapSqlParameterSource().addValue(MODEL_ITEM_ID, modelItemId);
        return jdbcTemplate.query(FIND_ARCHIVED_RUNS, params, new TestRunHistoryEntryRowMapper());
    }

    @Override
    public TestRunHistoryEntry findBaseline(String modelItemId) {
        final SqlParameterSource params =
                new MapSqlParameterSource()
                        .addValue(MODEL_ITEM_ID, modelItemId);
        // Returns null when no baseline exists; if several rows match, the first returned is used.
        final List<TestRunHistoryEntry> query = jdbcTemplate.query(FIND_BASELINE_RUN, params, new TestRunHistoryEntryRowMapper());
        if (query.isEmpty())
            return null;
        else
            return query.iterator().next();
    }

    @Override
    public void update(TestRunHistoryEntry entry) {
        // The id is in the map, so it lands both in the SET list and in the WHERE clause;
        // assigning it to itself changes nothing.
        final MapSqlParameterSource params =
                new MapSqlParameterSource()
                        .addValue(ID, entry.getId())
                        .addValue(MODEL_ITEM_ID, entry.getModelItemId())
                        .addValue(PROJECT_ID, entry.getProjectId())
                        .addValue(NAME, entry.getName())
                        .addValue(EXECUTION_ID, entry.getExecutionId())
                        .addValue(TYPE, entry.getType().name())
                        .addValue(STARTED, entry.getStarted())
                        .addValue(DURATION, entry.getDuration())
                        .addValue(TEST_STEPS_CONFIGURED, entry.getTestStepsConfigured())
                        .addValue(TEST_STEPS_RUN, entry.getTestStepsRun())
                        .addValue(TEST_STEPS_FAILED, entry.getTestStepsFailed())
                        .addValue(ASSERTIONS_FAILED, entry.getAssertionsFailed())
                        .addValue(ASSERTIONS_CONFIGURED, entry.getAssertionsConfigured())
                        .addValue(ASSERTIONS_RUN, entry.getAssertionsRun())
                        .addValue(ENVIRONMENT, entry.getEnvironment())
                        .addValue(STOP_REASON, entry.getStopReason());
        // Builds the statement from the map keys. With the keys above it yields "update
        // test_run_history set id = :id,model_item_id = :model_item_id, ... stop_reason =
        // :stop_reason where id=:id".
        StringBuilder sb = new StringBuilder();
        sb.append("update test_run_history set ");
        Set<String> parameterKeys = params.getValues().keySet();
        for (String key : parameterKeys) {
            sb.append(key).
                    append(" = :").
                    append(key).
                    append(',');
        }
        // Drops the trailing comma left by the loop; the map is never empty here, so one is always
        // present.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(" where ");
        sb.append(ID).append("=:").append(ID);
        jdbcTemplate.update(sb.toString(), params);
    }

    @Override
    public TestRunHistoryEntry findByModelItemAndExecutionId(String modelItemId, String executionId) {
        final SqlParameterSource params = new MapSqlParameterSource()
                .addValue(MODEL_ITEM_ID, modelItemId)
                .addValue(EXECUTION_ID, executionId);
        // Queries a list instead of a single object so that no match gives null instead of an
        // exception.
        final List<TestRunHistoryEntry> results = jdbcTemplate.query(FIND_BY_MODEL_ITEM_ID_AND_EXECUTION_ID, params, new TestRunHistoryEntryRowMapper());
        if (results.size() > 0) {
            return results.get(0);
        } else {
            return null;
        }
    }

    @Override
    public List<TestRunHistoryEntry> findLatestNonArchivedRuns(String modelItemId, Integer limit, boolean onlyWithSavedTestStepRuns) {
        // A null limit becomes Integer.MAX_VALUE (2147483647), which in practice means no cap.
        // Passing 5 returns at most the five newest matching runs.
        final MapSqlParameterSource params = new MapSqlParameterSource().addValue(MODEL_ITEM_ID, modelItemId)
                .addValue(LIMIT, (limit != null)?limit:Integer.MAX_VALUE);
        // With the flag set, runs lacking records in both step tables are left out.
        final String query = onlyWithSavedTestStepRuns ? FIND_LATEST_NON_ARCHIVED_RUNS_WITH_STEPS : FIND_LATEST_NON_ARCHIVED_RUNS;
        return jdbcTemplate.query(query, params, new TestRunHistoryEntryRowMapper());
    }

    @Override
    public void setAsBaseline(TestRunHistoryEntry entry) {
        // Both statements run in one transaction, so if the merge fails the reset is rolled back
        // and the old baseline stays.
        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                SqlParameterSource params = new MapSqlParameterSource().addValue(MODEL_ITEM_ID, entry.getModelItemId());
                // The reset must come first. It clears every saved_run row of the model item's
                // executions, so running it after the merge would also clear the new baseline.
                jdbcTemplate.update(RESET_BASELINE_FOR_MODEL_ITEM, params);

                params = new MapSqlParameterSource()
                        .addValue(EXECUTION_ID, entry.getExecutionId())
                        .addValue(SAVED, true)
                        .addValue(BASELINE, true);
                // The merge also sets saved, so a baseline run is archived as well.
                jdbcTemplate.update(SET_EXECUTION_AS_BASELINE, params);
            }
        });
    }

    @Override
    public void saveForever(TestRunHistoryEntry entry) {
        final SqlParameterSource parameters =
                new MapSqlParameterSource()
                        .addValue(EXECUTION_ID, entry.getExecutionId())
                        .addValue(SAVED, true);
        // Adds a plain saved_run row without a baseline value, so that column takes whatever the
        // table defines for it.
        savedRunsInsert.execute(parameters);
    }
}
