/*
 * Stands in for the LoadUI run results repository without touching a database: every finder
 * returns an immutable empty list, the workspace id is 0 for any identity, the JDBC accessors
 * return null and renaming a test does nothing. Callers can use it through the same interfaces as
 * a database-backed repository.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.LoadUIProjectInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestInfoEntry;
import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultsEntry;
import com.welvitro.ready.db.repository.DashboardBaseRepository;
import com.welvitro.ready.db.repository.LoadUITestRunResultsRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/**
 * Null-object DB interface for LoadUI Test run results
 */
public class NullLoadUITestRunResultsRepository implements DashboardBaseRepository, LoadUITestRunResultsRepository {

    @Override
    public long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity) {
        return 0L;
    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate() {
        // Null, as is the insert helper below, so no SQL can be run through this object.
        return null;
    }

    @Nullable
    @Override
    public String getTableNameForInsert() {
        return null;
    }

    @Override
    public SimpleJdbcInsert getJdbcInsert() {
        return null;
    }

    @Override
    public List<LoadUIProjectInfoEntry> findProjectsWithRuns(WorkspaceIdentity workspaceIdentity, Date startDate, Date endDate) {
        // Immutable and empty whatever the workspace or date range.
        return Collections.emptyList();
    }

    @Override
    public List<LoadUITestInfoEntry> findTestsWithRuns(WorkspaceIdentity workspaceIdentity, @Nullable String projectId) {
        return Collections.emptyList();
    }

    @Override
    public List<LoadUITestRunResultsEntry> findRuns(WorkspaceIdentity workspaceIdentity, @Nullable String projectId,
                                                    @Nullable String loadUITestId, Date startDate, Date endDate, boolean lastRun) {
        return Collections.emptyList();
    }

    /**
     * There is no row to rename, so the call does nothing.
     */
    @Override
    public void updateLoadUITestName(String modelItemId, String newName) {}


}
