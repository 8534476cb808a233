/*
 * Test suite statistics repository that runs no SQL: each of its five finders returns an immutable
 * empty list whatever the arguments, isEmpty reports true, the workspace id is 0 and both JDBC
 * accessors return null. It can be used through the same repository interfaces as a
 * database-backed implementation.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;
import com.welvitro.ready.db.model.dashboard.TestCaseRunHistoryEntry;
import com.welvitro.ready.db.model.dashboard.TestSuiteRunHistoryEntry;
import com.welvitro.ready.db.repository.DashboardBaseRepository;
import com.welvitro.ready.db.repository.TestSuiteStatRepository;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

/**
 * Null-object DB interface for test suites
 */
public class NullTestSuiteStatRepository implements DashboardBaseRepository, TestSuiteStatRepository {

    @Override
    public long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity) {
        // 0 for any identity, so lookups keyed on it find nothing here either.
        return 0L;
    }

    @Override
    public NamedParameterJdbcTemplate getJdbcTemplate() {
        // Null, as is the insert helper below; nothing here can run SQL.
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
    public List<TestSuiteRunHistoryEntry> findLatestTestSuiteRunsBetweenDates(Date startDate, Date toDate, long workspaceDbId) {
        return Collections.emptyList();
    }

    @Override
    public List<TestCaseRunHistoryEntry> findTestCaseByIdAndExecutionId(Long testSuiteDbId, String executionId) {
        // No suite runs exist, so no test cases are returned for any suite id or execution id.
        return Collections.emptyList();
    }

    @Override
    public List<TestSuiteRunHistoryEntry> findTestSuiteRunsPerDay(Date startDate, Date endDate, long workspaceDbId) {
        return Collections.emptyList();
    }

    @Override
    public List<TestSuiteRunHistoryEntry> findLatestRunOnDateByModelItemId(Date date, Long testSuiteDbId) {
        return Collections.emptyList();
    }

    @Override
    public List<TestSuiteRunHistoryEntry> findAllTestSuitesRunsOnDate(Date date, long workspaceDbId) {
        return Collections.emptyList();
    }

    @Override
    public boolean isEmpty() {
        // True, in keeping with every finder above returning an empty list.
        return true;
    }
}
