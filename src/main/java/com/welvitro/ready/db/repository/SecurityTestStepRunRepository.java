/*
 * Storage of SecurityTestStepRun rows keyed by Long: it looks up and deletes rows by execution id
 * and adds rows with or without a row limit.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.SecurityTestStepRun;

import java.util.List;

public interface SecurityTestStepRunRepository extends Repository<SecurityTestStepRun, Long> {

    List<SecurityTestStepRun> findByExecutionId(String executionId);

    Long add(SecurityTestStepRun testStepRun);

    long addWithLimit(SecurityTestStepRun testStepRun, Integer rowLimit, String rowLimitCondition);

    void deleteRun(String executionId);
}
