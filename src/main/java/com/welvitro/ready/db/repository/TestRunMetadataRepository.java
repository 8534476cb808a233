/*
 * Declares storage for test run metadata keyed by Long, with lookups by test type and execution
 * id, the latest entries for a model item up to a limit, and bulk deletion by a list of execution
 * ids.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.TestRunMetadata;
import com.welvitro.ready.db.model.TestRunType;

import java.util.List;

public interface TestRunMetadataRepository extends Repository<TestRunMetadata, Long> {
    List<TestRunMetadata> findByTestTypeAndExecutionId(TestRunType testType, String executionId);

    List<TestRunMetadata> findLatestByModelItemId(String modelItemId, Integer limit);

    void deleteByExecutionIds(List<String> executionIds);
}
