/*
 * Stands in for the security test step run repository without storage: lookups return null, writes
 * and deletes are ignored, and the limited add reports 0.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.SecurityTestStepRun;
import com.welvitro.ready.db.repository.SecurityTestStepRunRepository;

import java.util.List;

public class NullSecurityTestStepRunRepository implements SecurityTestStepRunRepository {
    @Override
    public List<SecurityTestStepRun> findByExecutionId(String executionId) {
        // Null rather than an empty list, so iterating the result needs a null check.
        return null;
    }

    @Override
    public List<SecurityTestStepRun> findAll() {
        return null;
    }

    @Override
    public SecurityTestStepRun findById(Long id) {
        return null;
    }

    @Override
    public Long add(SecurityTestStepRun entity) {
        return null;
    }

    @Override
    public void delete(SecurityTestStepRun entity) {}

    @Override
    public void deleteAll() {}
    /**
     * Returns 0L rather than null because the return type is primitive long; the depth and model
     * item id are ignored, so nothing is trimmed.
     */
    @Override
    public long addWithLimit(SecurityTestStepRun securityTestStepRun, Integer testRunHistoryDepth, String testRunModelItemId){
        return 0L;}
    @Override
    public void deleteRun(String executionId) {}

}
