/*
 * Test case statistics repository that runs no SQL: it reports itself empty, returns no run
 * history, gives workspace id 0 and returns null for both JDBC accessors.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntryExt;
import com.welvitro.ready.db.repository.DashboardBaseRepository;
import com.welvitro.ready.db.repository.TestCaseStatRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/**
 * Null-object DB interface for test cases
 */
public class NullTestCaseStatRepository implements DashboardBaseRepository, TestCaseStatRepository {

    @Override
    public List<TestCaseRunHistoryEntryExt> findLatestTestCaseRunsBetweenDates(Date startDate, Date toDate, long workspaceDbId) {
        // An immutable empty list, whatever the dates or workspace id.
        return Collections.emptyList();
    }

    @Override
    public boolean isEmpty() {
        // True, matching the empty result of the finder above.
        return true;
    }

    @Override
    public long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity) {
        return 0L;
    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate() {
        // Null here, as is the insert helper, so this object cannot run queries.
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
}
