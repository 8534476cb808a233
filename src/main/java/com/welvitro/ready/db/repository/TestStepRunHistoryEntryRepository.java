/*
 * Storage of TestStepRunHistoryEntry rows keyed by Long. Entries can be listed when initialized or
 * by execution id, optionally ordered by add time, counted per execution and test case, populated,
 * deleted per execution, and added with or without a row limit.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.TestStepRunHistoryEntry;

import java.util.List;

public interface TestStepRunHistoryEntryRepository extends Repository<TestStepRunHistoryEntry, Long> {

    List<TestStepRunHistoryEntry> findAllInitialized();

    int findTestStepCountByExecutionIdAndTestCaseId(String executionId, String testCaseId);

    List<TestStepRunHistoryEntry> findByExecutionId(String executionId, boolean orderByAddTime);
    
    void deleteRun(String executionId);

    TestStepRunHistoryEntry populate( TestStepRunHistoryEntry testStepRunHistoryEntry );

    Long add(TestStepRunHistoryEntry stepHistory);

    Long addWithLimit(TestStepRunHistoryEntry stepHistory, Integer rowLimit, String rowLimitCondition);
}
