/*
 * Reads load-test run history for a dashboard and renames tests, using the named-parameter JDBC
 * template and workspace lookup inherited from the base repository. Every run query walks the same
 * join chain: run result, then test result, then test, then project or execution, and is scoped to
 * one workspace through the execution row. findRuns builds its SQL in two layers. An inner grouped
 * query, chosen by project filter and onlyLatest, gets an optional test-id clause spliced into its
 * %s. That text then fills the %s of an outer query, which joins it as the derived table abdr.
 * Three private row mappers turn result rows into entries, with shared column names kept in the
 * nested params class.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.LoadUIProjectInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultsEntry;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcLoadUITestRunResultsRepository extends JdbcDashboardBaseRepository implements LoadUITestRunResultsRepository {
    /**
     * Lists projects that have any run in any workspace: there is no execution join and no
     * workspace filter. DISTINCT collapses the many runs of one project into a single row.
     */
    private static final String FIND_ANY_PROJECTS_WITH_RUNS =
            "SELECT DISTINCT pr.model_item_id AS project_id, pr.project_name FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id ";

    /**
     * Same project list, but limited to one workspace by joining each run to its execution and
     * filtering on the execution's workspace id.
     */
    private static final String FIND_PROJECTS_WITH_RUNS =
            "SELECT DISTINCT pr.model_item_id AS project_id, pr.project_name FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id WHERE ex.workspace_id = :workspace_db_id";

    /**
     * Adds a date range to the workspace filter. Casting start_date_time to DATE drops the time of
     * day, so both ends are whole days: a run at 23:59 on the end date still matches.
     */
    private static final String FIND_PROJECTS_WITH_RUNS_DATE_RANGE =
            "SELECT DISTINCT pr.model_item_id AS project_id, pr.project_name FROM loadui_test_run_result ltrr " +
            "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
            "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
            "INNER JOIN project pr on pr.id = lt.project_id " +
            "INNER JOIN execution ex on ex.id = ltrr.execution_id WHERE ex.workspace_id = :workspace_db_id" +
            " and CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date ";

    /**
     * Lists each test with at least one run in the workspace, across all projects. DISTINCT yields
     * one row per test.
     */
    private static final String FIND_ALL_TESTS_WITH_RUNS =
            "SELECT DISTINCT lt.model_item_id AS loadui_test_id, lt.loadui_test_name FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id WHERE ex.workspace_id = :workspace_db_id";

    /**
     * Filters by the project's model_item_id, the same identifier the project queries return as
     * project_id, not by the project table's own key.
     */
    private static final String FIND_TESTS_WITH_RUNS_BY_PROJECT_ID =
            "SELECT DISTINCT lt.model_item_id AS loadui_test_id, lt.loadui_test_name FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id WHERE ex.workspace_id = :workspace_db_id" +
                    " AND pr.model_item_id = :project_id";

    /**
     * Spliced into the %s of the inner run queries. Those templates put a space before %s, so this
     * text needs none of its own. It binds :loadui_test_id, which findRuns adds only when it uses
     * this clause.
     */
    private static final String LOADUI_TEST_ID_CONDITION = "AND lt.model_item_id = :loadui_test_id";

    /**
     * Inner query yielding one row per test per execution inside the date range. The outer query
     * only uses model_id, so this acts as the set of tests that qualify.
     */
    private static final String FIND_ALL_RUNS_INNER =
            "SELECT lt.model_item_id AS model_id FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "WHERE ex.workspace_id = :workspace_db_id AND CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date %s " +
                    "GROUP BY lt.model_item_id, ex.execution_id";

    /**
     * Project-scoped variant of the inner query. It joins project so it can match on the project's
     * model_item_id.
     */
    private static final String FIND_RUNS_BY_PROJECT_ID_INNER =
            "SELECT lt.model_item_id AS model_id FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "WHERE ex.workspace_id = :workspace_db_id" +
                    " AND pr.model_item_id = :project_id" +
                    " AND CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date %s " +
                    "GROUP BY lt.model_item_id, ex.execution_id";

    /**
     * Outer query: joining abdr on model_id keeps only runs of tests the inner query returned, so
     * the project and test filters reach the outer query that way. It repeats the workspace and
     * date filters itself. Grouping by test row id and execution id collapses rows the join
     * multiplies, since the inner query can return a test once per execution. Rows come back
     * oldest run first.
     */
    private static final String FIND_RUNS =
            "SELECT lt.id, lt.model_item_id, lt.loadui_test_name, pr.model_item_id AS project_id, pr.project_name, ex.execution_id, st.status_name, " +
                    "ltrr.start_date_time, ltrr.duration, ltrr.target_executions, ltrr.average_time_taken, ltrr.tps, ltrr.failures, ltrr.assertion_failures, ltrr.vus_number " +
                    "FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "INNER JOIN status st on st.id = ltrr.status_id " +
                    "INNER JOIN (%s) AS abdr ON abdr.model_id = lt.model_item_id " +
                    "WHERE ex.workspace_id = :workspace_db_id" +
                    " AND CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date " +
                    "GROUP BY lt.id, ex.execution_id ORDER BY ltrr.start_date_time";

    /**
     * Inner query giving, per test, the latest run start time within the date range.
     */
    private static final String FIND_ALL_LATEST_RUNS_INNER =
            "SELECT lt.model_item_id AS model_id, MAX(ltrr.start_date_time) AS max_start_date_time FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "WHERE ex.workspace_id = :workspace_db_id AND CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date %s " +
                    "GROUP BY lt.model_item_id";

    /**
     * Project-scoped variant of the latest-run inner query.
     */
    private static final String FIND_LATEST_RUNS_BY_PROJECT_ID_INNER =
            "SELECT lt.model_item_id AS model_id, MAX(ltrr.start_date_time) AS max_start_date_time FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "WHERE ex.workspace_id = :workspace_db_id" +
                    " AND pr.model_item_id = :project_id" +
                    " AND CAST(ltrr.start_date_time AS DATE) BETWEEN :start_date AND :end_date %s " +
                    "GROUP BY lt.model_item_id";

    /**
     * Keeps only runs whose start time equals their test's maximum. If test A ran at 10:00 and
     * 14:00 in range, the inner row holds 14:00 and only that run survives. There is no WHERE
     * clause here, so workspace and dates take effect only through the inner query's named
     * parameters.
     */
    private static final String FIND_LATEST_RUNS =
            "SELECT lt.id, lt.model_item_id, lt.loadui_test_name, pr.model_item_id AS project_id, pr.project_name, ex.execution_id, st.status_name, " +
                    "ltrr.start_date_time, ltrr.duration, ltrr.target_executions, ltrr.average_time_taken, ltrr.tps, ltrr.failures, ltrr.assertion_failures, ltrr.vus_number " +
                    "FROM loadui_test_run_result ltrr " +
                    "INNER JOIN loadui_test_result ltr on ltr.result_id = ltrr.id " +
                    "INNER JOIN loadui_test lt on lt.id = ltr.loadui_test_id " +
                    "INNER JOIN project pr on pr.id = lt.project_id " +
                    "INNER JOIN execution ex on ex.id = ltrr.execution_id " +
                    "INNER JOIN status st on st.id = ltrr.status_id " +
                    "INNER JOIN (%s) AS abdr ON abdr.model_id = lt.model_item_id AND abdr.max_start_date_time = ltrr.start_date_time " +
                    "GROUP BY lt.id, ex.execution_id ORDER BY ltrr.start_date_time";

    /**
     * Matches on model_item_id, so every loadui_test row sharing that id is renamed.
     */
    private static final String UPDATE_LOADUI_TEST_NAME =
            "UPDATE loadui_test set loadui_test_name = :loadui_test_name where model_item_id = :loadui_test_id";

    /**
     * Maps rows of FIND_RUNS and FIND_LATEST_RUNS. The column names must match those queries'
     * select list and aliases.
     */
    private static class LoadUITestRunResultsEntryRowMapper implements RowMapper<LoadUITestRunResultsEntry> {
        @Override
        public LoadUITestRunResultsEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            LoadUITestRunResultsEntry entry = new LoadUITestRunResultsEntry();
            // In both run queries "id" is lt.id, the test row's key, not the run result's key.
            entry.setId(resultSet.getLong("id"));
            entry.setModelItemId(resultSet.getString("model_item_id"));
            entry.setLoadUITestName(resultSet.getString(LoadUITestRunResultsParams.LOADUI_TEST_NAME));
            entry.setProjectId(resultSet.getString("project_id"));
            entry.setProjectName(resultSet.getString("project_name"));
            entry.setExecutionId(resultSet.getString("execution_id"));
            entry.setStatusName(resultSet.getString("status_name"));
            // Turns the JDBC Timestamp into a java.util.Date with the same millisecond value.
            entry.setStartDateTime(new Date(resultSet.getTimestamp("start_date_time").getTime()));
            // getLong returns 0 for SQL NULL, so a missing metric reads as zero, not null.
            entry.setDuration(resultSet.getLong(LoadUITestRunResultsParams.DURATION));
            entry.setTargetExecutions(resultSet.getLong(LoadUITestRunResultsParams.TARGET_EXECUTIONS));
            entry.setAverageTimeTaken(resultSet.getLong(LoadUITestRunResultsParams.AVERAGE_TIME_TAKEN));
            entry.setTps(resultSet.getLong(LoadUITestRunResultsParams.TPS));
            entry.setFailures(resultSet.getLong(LoadUITestRunResultsParams.FAILURES));
            entry.setAssertionFailures(resultSet.getLong(LoadUITestRunResultsParams.ASSERTION_FAILURES));
            entry.setVUsNumber(resultSet.getLong(LoadUITestRunResultsParams.VUS_NUMBER));
            return entry;
        }
    }

    /**
     * Maps the test-list queries, which alias the test's model_item_id as loadui_test_id.
     */
    private static class LoadUITestInfoEntryRowMapper implements RowMapper<LoadUITestInfoEntry> {
        @Override
        public LoadUITestInfoEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            LoadUITestInfoEntry entry = new LoadUITestInfoEntry();
            entry.setLoadUITestId(resultSet.getString(LoadUITestRunResultsParams.LOADUI_TEST_ID));
            entry.setLoadUITestName(resultSet.getString(LoadUITestRunResultsParams.LOADUI_TEST_NAME));
            return entry;
        }
    }

    /**
     * Maps the project queries, which alias the project's model_item_id as project_id.
     */
    private static class LoadUIProjectInfoEntryRowMapper implements RowMapper<LoadUIProjectInfoEntry> {
        @Override
        public LoadUIProjectInfoEntry mapRow(ResultSet resultSet, int i) throws SQLException {
            LoadUIProjectInfoEntry entry = new LoadUIProjectInfoEntry();
            entry.setProjectId(resultSet.getString("project_id"));
            entry.setProjectName(resultSet.getString("project_name"));
            return entry;
        }
    }

    /**
     * Used only by findProjectsWithRuns, the one method here that catches its failures.
     */
    protected final Logger log = LogManager.getLogger(JdbcLoadUITestRunResultsRepository.class);

    /**
     * Picks one of three queries. With a null workspace, any dates are ignored and all workspaces
     * are searched. With a workspace but either date null, there is no date filter. Only with all
     * three present is the range applied. Dates are bound as given, while findRuns passes them
     * through formatDate first. Any exception is logged and turned into a null result.
     */
    @Nullable
    @Override
    public List<LoadUIProjectInfoEntry> findProjectsWithRuns(WorkspaceIdentity workspaceIdentity, Date startDate, Date endDate) {
        List<LoadUIProjectInfoEntry> projects = null;
        try {
            if (workspaceIdentity == null) {
                // The unscoped query has no placeholders, so an empty map is enough.
                Map<String, ?> params = new HashMap<>();
                projects = getJdbcTemplate().query(
                        FIND_ANY_PROJECTS_WITH_RUNS,
                        params,
                        new LoadUIProjectInfoEntryRowMapper());
            }
            else if (startDate == null || endDate == null) {
                SqlParameterSource params = new MapSqlParameterSource().addValue(
                        "workspace_db_id",
                        getWorkspaceDbId(workspaceIdentity));
                projects = getJdbcTemplate().query(
                        FIND_PROJECTS_WITH_RUNS,
                        params,
                        new LoadUIProjectInfoEntryRowMapper());
            }
            else {
                SqlParameterSource params = new MapSqlParameterSource()
                        .addValue("workspace_db_id", getWorkspaceDbId(workspaceIdentity))
                        .addValue("start_date", startDate)
                        .addValue("end_date", endDate);
                projects = getJdbcTemplate().query(
                        FIND_PROJECTS_WITH_RUNS_DATE_RANGE,
                        params,
                        new LoadUIProjectInfoEntryRowMapper());
            }
        }
        catch (Exception e) {
            log.error("Failed to find projects with runs", e);
            return null;
        }
        return projects;
    }

    /**
     * Hands the data source to the base class, which supplies the JDBC template used by every
     * query.
     */
    public JdbcLoadUITestRunResultsRepository(DataSource dataSource) {
        super(dataSource);
    }

    /**
     * The workspace id is resolved before the branch, so both queries use it. A null projectId
     * lists tests from every project in the workspace. Unlike findProjectsWithRuns, failures are
     * not caught here and reach the caller.
     */
    @Override
    public List<LoadUITestInfoEntry> findTestsWithRuns(final WorkspaceIdentity workspaceIdentity, final @Nullable String projectId) {
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("workspace_db_id", getWorkspaceDbId(workspaceIdentity));
        if (projectId != null) {
            params.addValue("project_id", projectId);
            return getJdbcTemplate().query(
                    FIND_TESTS_WITH_RUNS_BY_PROJECT_ID,
                    params,
                    new LoadUITestInfoEntryRowMapper());
        }
        return getJdbcTemplate().query(
                FIND_ALL_TESTS_WITH_RUNS,
                params,
                new LoadUITestInfoEntryRowMapper());
    }

    /**
     * Example: projectId "P1", loadUITestId "T1", onlyLatest true. The test-id clause fills the %s
     * of the latest-by-project inner query. That inner text fills the %s of FIND_LATEST_RUNS, and
     * the parameters hold workspace_db_id, start_date, end_date, loadui_test_id and project_id.
     */
    @Override
    public List<LoadUITestRunResultsEntry> findRuns(WorkspaceIdentity workspaceIdentity, @Nullable String projectId, @Nullable String loadUITestId, Date startDate, Date endDate, boolean onlyLatest) {
        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("workspace_db_id", getWorkspaceDbId(workspaceIdentity))
                .addValue("start_date", formatDate(startDate))
                .addValue("end_date", formatDate(endDate));
        // An empty condition leaves the inner %s blank, so the inner query is not limited to one
        // test.
        String loadUITestIdCondition = "";
        if (loadUITestId != null) {
            params.addValue(LoadUITestRunResultsParams.LOADUI_TEST_ID, loadUITestId);
            loadUITestIdCondition = LOADUI_TEST_ID_CONDITION;
        }
        String innerQuery;
        // The literal "All Projects" is handled like null, so no project filter is added.
        if (projectId != null && !projectId.equals("All Projects")) {
            params.addValue("project_id", projectId);
            innerQuery = String.format(onlyLatest ? FIND_LATEST_RUNS_BY_PROJECT_ID_INNER : FIND_RUNS_BY_PROJECT_ID_INNER, loadUITestIdCondition);
        } else {
            innerQuery = String.format(onlyLatest ? FIND_ALL_LATEST_RUNS_INNER : FIND_ALL_RUNS_INNER, loadUITestIdCondition);
        }
        // Only fixed templates and the constant test clause are formatted into the SQL text; every
        // caller-supplied value is bound as a named parameter.
        return getJdbcTemplate().query(
                String.format(onlyLatest ? FIND_LATEST_RUNS : FIND_RUNS, innerQuery),
                params,
                new LoadUITestRunResultsEntryRowMapper()
        );
    }

    /**
     * The updated row count is discarded, so an unknown testId changes nothing and raises no
     * error.
     */
    @Override
    public void updateLoadUITestName(String testId, String testName) {
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue(LoadUITestRunResultsParams.LOADUI_TEST_ID, testId)
                .addValue(LoadUITestRunResultsParams.LOADUI_TEST_NAME, testName);

        getJdbcTemplate().update(
                UPDATE_LOADUI_TEST_NAME,
                params
        );
    }

    /**
     * Holds column and parameter names shared by the SQL aliases, the parameter sources and the
     * row mappers; each value must match the text used in the queries above.
     */
    private static final class LoadUITestRunResultsParams extends Params {
        static final String LOADUI_TEST_ID = "loadui_test_id";
        static final String LOADUI_TEST_NAME = "loadui_test_name";
        static final String DURATION = "duration";
        static final String TARGET_EXECUTIONS = "target_executions";
        static final String AVERAGE_TIME_TAKEN = "average_time_taken";
        static final String TPS = "tps";
        static final String FAILURES = "failures";
        static final String ASSERTION_FAILURES = "assertion_failures";
        static final String VUS_NUMBER = "vus_number";
    }
}
