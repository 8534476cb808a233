/*
 * Stands in for the learning-run-entry repository without storing anything: every query and add
 * returns null, and both deletes do nothing, so no entry is ever kept or found.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.ml.TestStepLearningRunEntry;
import com.welvitro.ready.db.repository.TestStepLearningRunEntryRepository;

import java.util.List;

public class NullTestStepLearningRunEntryRepository implements TestStepLearningRunEntryRepository {
    @Override
    public List<TestStepLearningRunEntry> findAll() {
        // Returns null, not an empty list, so callers must check for null before iterating.
        return null;
    }

    @Override
    public TestStepLearningRunEntry findById(Long id) {
        return null;
    }

    @Override
    public List<TestStepLearningRunEntry> findByTestStepId(String testStepId, Integer limit) {
        return null;
    }

    @Override
    public Long add(TestStepLearningRunEntry testStepLearningRunEntry) {
        // No entry is saved, so no generated id exists to return.
        return null;
    }

    @Override
    public Long addWithLimit(TestStepLearningRunEntry testStepLearningRunEntry, Integer limit) {
        return null;
    }

    @Override
    public void delete(TestStepLearningRunEntry testStepLearningRunEntry) {

    }

    @Override
    public void deleteAll() {

    }
}
