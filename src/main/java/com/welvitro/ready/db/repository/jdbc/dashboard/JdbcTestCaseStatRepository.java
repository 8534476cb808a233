/*
 * Reads test case run statistics for a dashboard from a relational database through the
 * named-parameter JDBC template inherited from the base repository.
 * findLatestTestCaseRunsBetweenDates formats the two dates and binds them with the workspace id.
 * It then runs the latest-run query and turns each row into an entry through the inner row mapper.
 * isEmpty runs a count with no filter over run results joined to test case results.
 */
package com.welvitro.ready.db.repository.jdbc.dashboard;

import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntryExt;
import com.welvitro.ready.db.repository.TestCaseStatRepository;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class JdbcTestCaseStatRepository extends JdbcDashboardBaseRepository implements TestCaseStatRepository {

  /**
   * Groups runs in the date range and workspace by test case model item id and keeps the newest
   * start time for each; the same text is embedded as the subquery of the next query.
   */
  private final static String FIND_LATEST_TESTCASES_ID_BETWEEN_DATES =
     "SELECT tc.MODEL_ITEM_ID as model_id, MAX(r.start_date_time) as maxdate\n" +
     "            FROM run_result r\n" +
     "            INNER JOIN testcase_result tcr on r.ID=tcr.RESULT_ID\n" +
     "            INNER JOIN TESTCASE tc on tc.ID=tcr.TESTCASE_ID\n" +
     "            INNER JOIN TESTSUITE ts on ts.ID=tc.TESTSUITE_ID\n" +
     "            INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
     "            INNER JOIN EXECUTION ex on r.execution_id = ex.id \n" +
     "            where cast(r.start_date_time as date) BETWEEN :start_date and :end_date \n" +
     "            and ex.workspace_id = :workspace_db_id \n" +
     "            GROUP BY tc.MODEL_ITEM_ID";
  
  // Latest run of each test case within the date range, joined with suite, project, execution, status and child counts
  private final static String FIND_LATEST_TESTCASES_BETWEEN_DATES =
	  "select tc.id, tc.TESTCASE_NAME as model_item_name, tc.MODEL_ITEM_ID, ts.model_item_id  as testsuite_id, ts.testsuite_name  as testsuite_name,\n" +
	  "            pr.MODEL_ITEM_ID as project_id, pr.PROJECT_NAME as project_name, EX.execution_id as execution_id,r.start_date_time,r.TIME_TAKEN, stat.STATUS_NAME as status_name,cs.PASSED_COUNT,cs.FAILED_COUNT,cs.UNKNOWN_COUNT\n" +
	  "            from run_result r\n" +
	  "            INNER JOIN testcase_result tcr on r.ID=tcr.RESULT_ID\n" +
	  "            INNER JOIN TESTCASE tc on tc.ID=tcr.TESTCASE_ID\n" +
	  "            INNER JOIN TESTSUITE ts on ts.ID=tc.TESTSUITE_ID\n" +
	  "            INNER JOIN CHILD_RESULT cr on cr.id = r.CHILD_RESULT_ID\n" +
	  "            INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
	  "            INNER JOIN EXECUTION ex on ex.ID = r.EXECUTION_ID\n" +
	  "            INNER JOIN STATUS stat on stat.ID = r.STATUS_ID\n" +
	  "            INNER JOIN CHILD_RESULT cs on cs.ID = r.CHILD_RESULT_ID\n" +
	  "            INNER JOIN (SELECT tc.MODEL_ITEM_ID as model_id, MAX(r.start_date_time) as maxdate\n" +
	  "            FROM run_result r\n" +
	  "            INNER JOIN testcase_result tcr on r.ID=tcr.RESULT_ID\n" +
	  "            INNER JOIN TESTCASE tc on tc.ID=tcr.TESTCASE_ID\n" +
	  "            INNER JOIN TESTSUITE ts on ts.ID=tc.TESTSUITE_ID\n" +
	  "            INNER JOIN PROJECT pr on pr.id = ts.PROJECT_ID\n" +
	  "            INNER JOIN EXECUTION ex on r.execution_id = ex.id \n" +
	  "            where cast(r.start_date_time as date) BETWEEN :start_date and :end_date \n" +
	  "            and ex.workspace_id = :workspace_db_id \n" +
	  "            GROUP BY tc.MODEL_ITEM_ID) as t" +
	  "            ON tc.MODEL_ITEM_ID=t.model_id AND r.start_date_time=t.maxdate order by r.id";


  
  /**
   * The inner join counts only run results that have a matching test case result row.
   */
  private final static String FIND_COUNT = "select count(*) from run_result r\n" +
		  "INNER JOIN testcase_result tcr on r.ID=tcr.RESULT_ID";

  
  /**
   * Column labels are matched without regard to case, so "model_item_id" resolves to the unaliased
   * tc.MODEL_ITEM_ID; the suite's model item id is read separately under its testsuite_id alias.
   */
  class TestCaseRunHistoryEntryMapperExt implements RowMapper<TestCaseRunHistoryEntryExt> {

    @Override
    public TestCaseRunHistoryEntryExt mapRow(ResultSet resultSet, int rowNum) throws SQLException {

      TestCaseRunHistoryEntryExt entry = new TestCaseRunHistoryEntryExt();

      entry.setModelItemId(resultSet.getString("model_item_id"));
      entry.setModelItemName(resultSet.getString("model_item_name"));
      entry.setExecutionId(resultSet.getString("execution_id"));
      // The query only returns rows whose start_date_time passed the date range and equals the
      // group maximum, so it is non-null here; the Timestamp is copied into a plain Date by its
      // millisecond value.
      entry.setStarted(new Date(resultSet.getTimestamp("start_date_time").getTime()));
      // JDBC getLong yields 0 for SQL NULL, so a missing time or child count becomes zero rather
      // than an error.
      entry.setTimeTaken(resultSet.getLong("time_taken"));
      entry.setStatus(resultSet.getString("status_name"));
      entry.setFailedChildrenCount(resultSet.getLong("failed_count"));
      entry.setPassedChildrenCount(resultSet.getLong("passed_count"));
      entry.setUnknownChildrenCount(resultSet.getLong("unknown_count"));
      entry.setProjectId(resultSet.getString("project_id"));
      entry.setProjectName(resultSet.getString("project_name"));
      entry.setTestSuiteName(resultSet.getString("testsuite_name"));
      entry.setTestSuiteId(resultSet.getString("testsuite_id"));
      return entry;
    }
  }

  private static final class TestCaseStatParams extends JdbcDashboardBaseRepository.Params {
  }

  /**
   * The data source goes to the base class, which supplies the template used by both queries.
   */
  public JdbcTestCaseStatRepository(DataSource dataSource) {
    super(dataSource);
  }

  @Override
  public boolean isEmpty()
  {
    SqlParameterSource params = new MapSqlParameterSource();
    // The count covers every workspace and date, so this reports emptiness of the whole table
    // pair.
    Integer count = getJdbcTemplate().queryForObject(FIND_COUNT, params, Integer.class);
    if (count == 0)
      return true;
    return false;
  }


  @Override
  public List<TestCaseRunHistoryEntryExt> findLatestTestCaseRunsBetweenDates(Date startDate, Date endDate,
											   long workspaceDbId) {
    // The query casts start_date_time to a date and BETWEEN includes both ends. For example, equal
    // start and end dates return runs from that single day.
    SqlParameterSource params =
            new MapSqlParameterSource().
                    addValue("start_date", formatDate(startDate)).
                    addValue("end_date", formatDate(endDate)).
	      addValue("workspace_db_id", workspaceDbId);
    // Rows come back ordered by run id. If two runs of one test case share the maximum start time,
    // both match the join and both are returned.
    return getJdbcTemplate().
            query(FIND_LATEST_TESTCASES_BETWEEN_DATES, params, new TestCaseRunHistoryEntryMapperExt());
  }
}
