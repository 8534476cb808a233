/*
 * Declares storage operations for test run history entries keyed by Long. It adds lookups of
 * latest non-archived or archived runs for a project or model item, the baseline entry, entries by
 * project, entries lacking a project id, and one entry by model item plus execution id, alongside
 * setAsBaseline, saveForever and update on a single entry.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.TestRunHistoryEntry;

import java.util.List;

public interface TestRunHistoryEntryRepository extends Repository<TestRunHistoryEntry, Long> {
    List<TestRunHistoryEntry> findLatestNonArchivedRuns(String projectOrModelItemId, Integer limit, boolean ignoreProjectId);

    void setAsBaseline(TestRunHistoryEntry testRunHistoryEntry);

    void saveForever(TestRunHistoryEntry testRunHistoryEntry);

    List<TestRunHistoryEntry> findByProjectId(String projectId);

    List<TestRunHistoryEntry> findEntriesWithMissingProjectId();

    List<TestRunHistoryEntry> findArchivedRuns(String projectOrModelItemId);

    TestRunHistoryEntry findBaseline(String projectOrModelItemId);

    void update(TestRunHistoryEntry testRunHistoryEntry);

    TestRunHistoryEntry findByModelItemAndExecutionId(String modelItemId, String executionId);
}
