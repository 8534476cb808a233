/*
 * Declares storage for learning-run entries, where the one-argument forms of findByTestStepId and
 * addWithLimit delegate to their two-argument forms with the shared LIMIT.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.ml.TestStepLearningRunEntry;

import java.util.List;

public interface TestStepLearningRunEntryRepository extends Repository<TestStepLearningRunEntry, Long> {

    /**
     * Default cap of 3 entries per test step; the ML run-history repository also subtracts its
     * history limit from this value.
     */
    int LIMIT = 3;

    List<TestStepLearningRunEntry> findByTestStepId(String testStepId, Integer limit);
    default List<TestStepLearningRunEntry> findByTestStepId(String testStepId) {
        return findByTestStepId(testStepId, LIMIT);
    }

    Long addWithLimit(TestStepLearningRunEntry result, Integer limit);
    default Long addWithLimit(TestStepLearningRunEntry result) {
        return addWithLimit(result, LIMIT);
    }
}
