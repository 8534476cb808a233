/*
 * Reads LoadUI run results for one workspace, narrowed step by step. First come projects with runs
 * in a date range, then tests in a project, then the runs themselves. It also renames a test in
 * stored results.
 */
package com.welvitro.ready.db.repository;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.LoadUIProjectInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultsEntry;

import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public interface LoadUITestRunResultsRepository extends DashboardBaseRepository
{
	List<LoadUIProjectInfoEntry> findProjectsWithRuns(WorkspaceIdentity workspaceIdentity, Date fromDate, Date toDate);

	/**
	 * A null project name leaves the project filter unset.
	 */
	List<LoadUITestInfoEntry> findTestsWithRuns(WorkspaceIdentity workspaceIdentity, @Nullable String projectName);

	/**
	 * Project and test name may be null to widen the search. loadLatestOnly asks for the latest
	 * runs instead of every run in the range.
	 */
	List<LoadUITestRunResultsEntry> findRuns(WorkspaceIdentity workspaceIdentity,
			@Nullable String projectName,
			@Nullable String testName,
			Date fromDate,
			Date toDate,
			boolean loadLatestOnly);

	void updateLoadUITestName(String oldName, String newName);
}
