/*
 * Reads dashboard statistics about test suite and test case runs over JDBC, using named-parameter
 * SQL that joins run_result to its suite or case result, project, execution, status and
 * child-count rows. Each public method builds a parameter map, runs one of the SQL constants
 * through getJdbcTemplate(), and turns the rows into entries with a shared row mapper or an inline
 * lambda. The "latest" queries join each run back to a subquery that computes the newest
 * start_date_time per suite model item, so a run is kept only when its start time equals that
 * maximum. No state is held besides the constants and what the base class keeps.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTestSuiteStatRepository extends JdbcDashboardBaseRepository implements TestSuiteStatRepository {

	/**
	 * Used only as a subquery: it keeps runs whose start day (the cast drops the time of day) lies
	 * inclusively between the two bound dates and whose execution belongs to the workspace, then
	 * gives the newest start time for each suite model item id.
	 */
	private static final String FIND_LATEST_BETWEEN_DATES = "SELECT " +
            "ts.MODEL_ITEM_ID as model_id, " +
            "MAX(r.start_date_time) as maxdate " +
            "FROM run_result r " +
            "INNER JOIN testsuite_result tsr " +
            "on r.ID=tsr.RESULT_ID " +
            "INNER JOIN TESTSUITE ts " +
            "on ts.ID=tsr.TESTSUITE_ID " +
            "INNER JOIN PROJECT pr " +
            "on pr.id = ts.PROJECT_ID " +
            "INNER JOIN EXECUTION ex " +
            "on r.execution_id = ex.id " +
            "where cast(r.start_date_time as date) BETWEEN :start_date and :end_date and ex.workspace_id = :workspace_db_id " +
            "GROUP BY ts.MODEL_ITEM_ID";

	/**
	 * The join on both model item id and exact start time keeps only the newest run per model item
	 * in the range; if two runs share that exact maximum time, both come back. CHILD_RESULT is
	 * joined twice on the same key, and the counts are read from cs. Rows are ordered by run id.
	 */
	private static final String FIND_LATEST_TESTSUITES_BETWEEN_DATES = "select ts.id, ts.TESTSUITE_NAME as model_item_name, ts.MODEL_ITEM_ID ,pr.MODEL_ITEM_ID as project_id, pr.PROJECT_NAME, EX.execution_id as execution_id,r.start_date_time,r.TIME_TAKEN, stat.STATUS_NAME as status_name,cs.PASSED_COUNT,cs.FAILED_COUNT,cs.UNKNOWN_COUNT" +
            " from run_result r" +
			" INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID" +
			" INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID" +
            " INNER JOIN CHILD_RESULT cr on cr.id = r.CHILD_RESULT_ID" +
            " INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID" +
            " INNER JOIN EXECUTION ex on ex.ID = r.EXECUTION_ID" +
            " INNER JOIN STATUS stat on stat.ID = r.STATUS_ID" +
            " INNER JOIN CHILD_RESULT cs on cs.ID = r.CHILD_RESULT_ID" +
			" INNER JOIN ("+ FIND_LATEST_BETWEEN_DATES +")"+"as t ON ts.MODEL_ITEM_ID=t.model_id AND r.start_date_time=t.maxdate" +
            " order by r.id";

	/**
	 * Filters only by execution id and by the test case's suite database id, with no date or
	 * workspace condition, so every matching case run of that execution is returned.
	 */
	private static final String FIND_TESTCASE_BY_PARENT_ID_EXECUTION_ID = "select tc.TESTCASE_NAME as model_item_name, tc.MODEL_ITEM_ID, EX.execution_id as execution_id,r.start_date_time,r.TIME_TAKEN,\n" +
            "stat.STATUS_NAME as status_name,cs.PASSED_COUNT,cs.FAILED_COUNT,cs.UNKNOWN_COUNT\n" +
	        " from run_result r\n" +
            "INNER JOIN testcase_result tcr on r.ID=tcr.RESULT_ID\n" +
            "INNER JOIN TESTCASE tc on tc.ID=tcr.TESTCASE_ID\n" +
            "INNER JOIN CHILD_result cr on cr.id = r.CHILD_RESULT_ID \n" +
            "INNER JOIN EXECUTION ex on ex.ID = r.EXECUTION_ID\n" +
            "INNER JOIN STATUS stat on stat.ID = r.STATUS_ID\n" +
            "INNER JOIN CHILD_result cs on cs.ID = r.CHILD_RESULT_ID\n" +
            "where EX.execution_id = :execution_id and tc.TESTSUITE_ID=:testsuite_id";

	/**
	 * Grouping by the suite columns and the start day folds all runs of one suite on one day into
	 * a single row; three runs of suite 5 on the same day give one row. Only id, name, model item
	 * id, project id and the day are selected, which is why findTestSuiteRunsPerDay maps rows with
	 * its own lambda.
	 */
	private static final String FIND_TEST_SUITES_PER_DAY_BEETWEN_DATES = " select ts.id, ts.TESTSUITE_NAME as model_item_name, ts.MODEL_ITEM_ID ,pr.MODEL_ITEM_ID as project_id,\n" +
            " cast(r.start_date_time as date) as start_date_time\n" +
			" from run_result r\n" +
            "INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID\n" +
            "INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID\n" +
            "INNER JOIN CHILD_result cr on cr.id = r.CHILD_RESULT_ID \n" +
            "INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
            "INNER JOIN EXECUTION ex on  ex.ID = r.EXECUTION_ID\n" +
            "INNER JOIN STATUS stat on stat.ID = r.STATUS_ID\n" +
            "INNER JOIN CHILD_result cs on cs.ID = r.CHILD_RESULT_ID\n" +
            "where cast(r.start_date_time as date)\n" +
            " between :start_date and :end_date and ex.workspace_id = :workspace_db_id\n" +
            " group by ts.id,ts.TESTSUITE_NAME, ts.MODEL_ITEM_ID ,pr.MODEL_ITEM_ID, cast(r.start_date_time as date)";

	/**
	 * The subquery finds the newest start time on exactly one day for one suite database id, with
	 * no workspace filter; the outer join then returns the full row of that run, or several rows
	 * if runs tie on that time.
	 */
	private static final String FIND_LATEST_SUITE_RUN_ON_DATE = " select ts.id, ts.TESTSUITE_NAME as model_item_name, ts.MODEL_ITEM_ID ,pr.MODEL_ITEM_ID as project_id, pr.PROJECT_NAME, EX.execution_id as execution_id,r.start_date_time,r.TIME_TAKEN,\n" +
            "stat.STATUS_NAME as status_name,cs.PASSED_COUNT,cs.FAILED_COUNT,cs.UNKNOWN_COUNT\n" +
            " from run_result r\n" +
            "INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID\n" +
            "INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID\n" +
            "INNER JOIN CHILD_result cr on cr.id = r.CHILD_RESULT_ID \n" +
            "INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
            "INNER JOIN EXECUTION ex on ex.ID = r.EXECUTION_ID\n" +
            "INNER JOIN STATUS stat on stat.ID = r.STATUS_ID\n" +
            "INNER JOIN CHILD_result cs on cs.ID = r.CHILD_RESULT_ID\n" +
            "INNER JOIN\n" +
            "\n" +
            "(SELECT ts.MODEL_ITEM_ID as model_id, MAX(r.start_date_time) as maxdate FROM run_result r\n" +
            "INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID\n" +
            "INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID \n" +
            " where cast(r.start_date_time as date)=:start_date \n" +
            " and ts.ID=:testsuite_id\n" +
            "GROUP BY ts.MODEL_ITEM_ID)\n" +
            "\n" +
            " as t ON ts.MODEL_ITEM_ID=t.model_id AND r.start_date_time=t.maxdate";

	/**
	 * Returns every suite run on the given day in the workspace, not just the latest one, in no
	 * defined order.
	 */
	private static final String FIND_ALL_ON_DATE_BY_TYPE = " select ts.id, ts.TESTSUITE_NAME as model_item_name, ts.MODEL_ITEM_ID ,pr.MODEL_ITEM_ID as project_id, pr.PROJECT_NAME, EX.execution_id as execution_id,r.start_date_time,r.TIME_TAKEN,\n" +
            "stat.STATUS_NAME as status_name,cs.PASSED_COUNT,cs.FAILED_COUNT,cs.UNKNOWN_COUNT\n" +
            " from run_result r\n" +
            "INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID\n" +
            "INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID\n" +
            "INNER JOIN CHILD_result cr on cr.id = r.CHILD_RESULT_ID \n" +
            "INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
            "INNER JOIN EXECUTION ex on  ex.ID = r.EXECUTION_ID\n" +
            "INNER JOIN STATUS stat on stat.ID = r.STATUS_ID\n" +
            "INNER JOIN CHILD_result cs on cs.ID = r.CHILD_RESULT_ID\n" +
            "where cast(r.start_date_time as date) = :start_date and ex.workspace_id = :workspace_db_id";

	/**
	 * Counts only runs that have a suite result and a suite row, so runs of other kinds do not
	 * make the repository non-empty.
	 */
	private static final String FIND_COUNT = "select count(*) from run_result r\n" +
            "INNER JOIN testsuite_result tsr on r.ID=tsr.RESULT_ID\n" +
            "INNER JOIN TESTSUITE ts on ts.ID=tsr.TESTSUITE_ID";

	public JdbcTestSuiteStatRepository(DataSource dataSource) {
		super(dataSource);
	}

	@Override
	public List<TestSuiteRunHistoryEntry> findLatestTestSuiteRunsBetweenDates(Date startDate, Date endDate, long workspaceDbId) {
		// Both dates go through formatDate before binding, so the SQL compares the cast start day
		// against that formatted value rather than a raw java.util.Date.
		SqlParameterSource params = new MapSqlParameterSource().addValue("start_date", formatDate(startDate))
				.addValue("end_date", formatDate(endDate))
                .addValue("workspace_db_id", workspaceDbId);
		// No run in the range, or a range whose start is after its end, gives an empty list.
		return getJdbcTemplate().query(FIND_LATEST_TESTSUITES_BETWEEN_DATES, params, new TestSuiteRunHistoryEntryMapper());
	}

	@Override
	public List<TestCaseRunHistoryEntry> findTestCaseByIdAndExecutionId(Long testSuiteDbId, String executionId) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("execution_id", executionId)
				.addValue("testsuite_id", testSuiteDbId);
		return getJdbcTemplate().query(FIND_TESTCASE_BY_PARENT_ID_EXECUTION_ID, params, new TestCaseRunHistoryEntryMapper());
	}
	
	@Override
	public List<TestSuiteRunHistoryEntry> findTestSuiteRunsPerDay(Date startDate, Date endDate, long workspaceDbId) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("start_date", formatDate(startDate))
				.addValue("end_date", formatDate(endDate))
                .addValue("workspace_db_id", workspaceDbId);
		return getJdbcTemplate()
				.query(FIND_TEST_SUITES_PER_DAY_BEETWEN_DATES, params, (rs, rowNum) -> {
					TestSuiteRunHistoryEntry entry = new TestSuiteRunHistoryEntry();
					entry.setTestSuiteDbId(rs.getLong("id"));
					entry.setModelItemId(rs.getString("model_item_id"));
					entry.setModelItemName(rs.getString("model_item_name"));
					// The column holds the cast day, so the started value carries no time of the
					// run; the WHERE clause excludes null start times, so getTimestamp does not
					// return null here.
					entry.setStarted(new Date(rs.getTimestamp("start_date_time").getTime()));
					entry.setProjectId(rs.getString("project_id"));
					return entry;
				});
	}


	@Override
	public List<TestSuiteRunHistoryEntry> findLatestRunOnDateByModelItemId(Date startDate, Long testSuiteDbId) {
		// The id is bound to testsuite_id, which the query compares with ts.ID, the suite's
		// database id.
		SqlParameterSource params = new MapSqlParameterSource().addValue("start_date", formatDate(startDate))
				.addValue("testsuite_id", testSuiteDbId);
		return getJdbcTemplate()
				.query(FIND_LATEST_SUITE_RUN_ON_DATE, params, new TestSuiteRunHistoryEntryMapper());
	}

    @Override
    public List<TestSuiteRunHistoryEntry> findAllTestSuitesRunsOnDate(Date startDate, long workspaceDbId) {
		SqlParameterSource params = new MapSqlParameterSource().addValue("start_date", formatDate(startDate))
                .addValue("workspace_db_id", workspaceDbId);
		return getJdbcTemplate()
				.query(FIND_ALL_ON_DATE_BY_TYPE, params, new TestSuiteRunHistoryEntryMapper());
    }
    
    @Override
	public boolean isEmpty() {
        SqlParameterSource params = new MapSqlParameterSource();
       
        // count(*) always yields exactly one row, so queryForObject returns a value here rather
        // than failing on an empty result.
        int result = getJdbcTemplate().queryForObject(FIND_COUNT, params, Integer.class);
		if(result== 0) return true;
		return false;
	}

	private static class TestSuiteStatParams extends Params {
	}

	/**
	 * Fits the queries that select the full column set with project name, execution id, status and
	 * counts; labels are looked up by name, and JDBC matches labels case-insensitively, so
	 * "passed_count" finds cs.PASSED_COUNT.
	 */
	private class TestSuiteRunHistoryEntryMapper implements RowMapper<TestSuiteRunHistoryEntry> {

		@Override
		public TestSuiteRunHistoryEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
			TestSuiteRunHistoryEntry entry = new TestSuiteRunHistoryEntry();
			entry.setModelItemId(resultSet.getString("model_item_id"));
			entry.setTestSuiteDbId(resultSet.getLong("id"));
			entry.setModelItemName(resultSet.getString("model_item_name"));
			entry.setProjectId(resultSet.getString("project_id"));
			entry.setProjectName(resultSet.getString("project_name"));
			entry.setExecutionId(resultSet.getString("execution_id"));
			// Each query using this mapper either filters on the cast start day or joins on an
			// equal maximum time, so rows with a null start time do not reach it.
			entry.setStarted(new Date(resultSet.getTimestamp("start_date_time").getTime()));
			// getLong returns 0 when the column is SQL NULL, so a missing time or count shows as
			// zero rather than failing.
			entry.setTimeTaken(resultSet.getLong("time_taken"));
			entry.setStatus(resultSet.getString("status_name"));
			entry.setFailedChildrenCount(resultSet.getLong("failed_count"));
			entry.setPassedChildrenCount(resultSet.getLong("passed_count"));
			entry.setUnknownChildrenCount(resultSet.getLong("unknown_count"));
			return entry;
		}
	}

	/**
	 * Reads no suite database id or project columns, because the test case query selects neither.
	 */
	private class TestCaseRunHistoryEntryMapper implements RowMapper<TestCaseRunHistoryEntry> {

		@Override
		public TestCaseRunHistoryEntry mapRow(ResultSet resultSet, int rowNum) throws SQLException {
			TestCaseRunHistoryEntry entry = new TestCaseRunHistoryEntry();
			entry.setModelItemId(resultSet.getString("model_item_id"));
			entry.setModelItemName(resultSet.getString("model_item_name"));
			entry.setExecutionId(resultSet.getString("execution_id"));
			entry.setStarted(new Date(resultSet.getTimestamp("start_date_time").getTime()));
			entry.setTimeTaken(resultSet.getLong("time_taken"));
			entry.setStatus(resultSet.getString("status_name"));
			entry.setFailedChildrenCount(resultSet.getLong("failed_count"));
			entry.setPassedChildrenCount(resultSet.getLong("passed_count"));
			entry.setUnknownChildrenCount(resultSet.getLong("unknown_count"));
			return entry;
		}
	}


}
