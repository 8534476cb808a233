/*
 * Reads the latest test case runs in a date range for one workspace id, and reports whether
 * anything is stored.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntryExt;

import java.util.Date;
import java.util.List;

public interface TestCaseStatRepository extends DashboardBaseRepository
{
	List<TestCaseRunHistoryEntryExt> findLatestTestCaseRunsBetweenDates(Date dateFrom, Date dateTo, long workspaceId);

	boolean isEmpty();
}
