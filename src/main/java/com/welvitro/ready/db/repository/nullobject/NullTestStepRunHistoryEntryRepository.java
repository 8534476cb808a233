/*
 * Test step run history repository that keeps no data: lookups and inserts return null, the step
 * count is always 0, and every delete is a no-op, so callers get no results whatever they pass.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.TestStepRunHistoryEntry;
import com.welvitro.ready.db.repository.TestStepRunHistoryEntryRepository;

import java.util.List;

public class NullTestStepRunHistoryEntryRepository implements TestStepRunHistoryEntryRepository {

	@Override
	public List<TestStepRunHistoryEntry> findAllInitialized() {
		return null;
	}

	@Override
	public int findTestStepCountByExecutionIdAndTestCaseId(String executionId, String testCaseId) {
		return 0;
	}

	@Override
	public List<TestStepRunHistoryEntry> findByExecutionId(String executionId, boolean initialized) {
		return null;
	}

	@Override
	public void deleteRun(String executionId) {

	}

	/**
	 * Returns null rather than the entry passed in, so a caller gets no filled-in entry back.
	 */
	@Override
	public TestStepRunHistoryEntry populate(final TestStepRunHistoryEntry uninitializedEntry) {
		return null;
	}

	@Override
	public List<TestStepRunHistoryEntry> findAll() {
		return null;
	}

	@Override
	public TestStepRunHistoryEntry findById(Long entryId) {
		return null;
	}

	@Override
	public Long add(TestStepRunHistoryEntry entry) {
		return null;
	}

	@Override
	public void delete(TestStepRunHistoryEntry entry) {

	}

	@Override
	public void deleteAll() {

	}

	/**
	 * Ignores the run limit and the identifier and stores nothing, and the returned id is null.
	 */
	@Override
	public Long addWithLimit(TestStepRunHistoryEntry entry, final Integer maxRunCount, final String identifier) {
		return null;
	}
}
