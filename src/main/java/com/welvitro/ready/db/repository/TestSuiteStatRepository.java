/*
 * Reads test suite run history for dashboards: latest runs or runs per day within a date range for
 * a workspace, and runs on a single date. It also gives test case history for one execution.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;

import java.util.Date;
import java.util.List;

public interface TestSuiteStatRepository extends DashboardBaseRepository
{
	List<TestSuiteRunHistoryEntry> findLatestTestSuiteRunsBetweenDates(Date dateFrom, Date dateTo, long workspaceId);

	/**
	 * Rows are chosen by a test case id together with an execution id.
	 */
	List<TestCaseRunHistoryEntry> findTestCaseByIdAndExecutionId(Long testCaseMI_ID, String executionId);

	List<TestSuiteRunHistoryEntry> findTestSuiteRunsPerDay(Date startDate, Date endDate, long workspaceId);

	/**
	 * This works on one suite, chosen by its database id, on the given date.
	 */
	List<TestSuiteRunHistoryEntry> findLatestRunOnDateByModelItemId(Date date, Long testSuiteDbId);

	List<TestSuiteRunHistoryEntry> findAllTestSuitesRunsOnDate(Date date, long workspaceId);

	boolean isEmpty();
}
