/*
 * Stands in for the test run history repository without storage: every query returns null, and
 * every state change (baseline, keep-forever, update, add, delete) is accepted without effect, so
 * nothing written can ever be read back.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.TestRunHistoryEntry;
import com.welvitro.ready.db.repository.TestRunHistoryEntryRepository;

import java.util.List;

public class NullTestRunHistoryEntryRepository implements TestRunHistoryEntryRepository {

    /**
     * Limit and the saved-step-runs flag are ignored; the result is null, not an empty list,
     * whatever the arguments.
     */
    @Override
    public List<TestRunHistoryEntry> findLatestNonArchivedRuns(String modelItemId, Integer limit,
            boolean onlyWithSavedTestStepRuns) {
        return null;
    }

    /**
     * Marking a baseline has no effect, so findBaseline keeps returning null for the same model
     * item.
     */
    @Override
    public void setAsBaseline(TestRunHistoryEntry testRunHistoryEntry) {

    }

    /**
     * Nothing is archived here, which is why findArchivedRuns never returns the entry afterwards.
     */
    @Override
    public void saveForever(final TestRunHistoryEntry entry) {
    }

    @Override
    public List<TestRunHistoryEntry> findByProjectId(final String projectId) {
        return null;
    }

    /**
     * Returns null rather than an empty list, so code that repairs missing project ids must
     * null-check before looping.
     */
    @Override
    public List<TestRunHistoryEntry> findEntriesWithMissingProjectId() {
        return null;
    }

    @Override
    public List<TestRunHistoryEntry> findArchivedRuns(String modelItemId) {
        return null;
    }

    @Override
    public TestRunHistoryEntry findBaseline(final String modelItemId) {
        return null;
    }

    @Override
    public void update(TestRunHistoryEntry entity) {
    }

    @Override
    public TestRunHistoryEntry findByModelItemAndExecutionId(String modelItemId, String executionId) {
        return null;
    }

    @Override
    public List<TestRunHistoryEntry> findAll() {
        return null;
    }

    @Override
    public TestRunHistoryEntry findById(Long id) {
        return null;
    }

    /**
     * Returns a null id; a caller that unboxes it to long gets a NullPointerException.
     */
    @Override
    public Long add(TestRunHistoryEntry entity) {
        return null;
    }

    @Override
    public void delete(TestRunHistoryEntry entity) {
    }

    @Override
    public void deleteAll() {
    }

}
