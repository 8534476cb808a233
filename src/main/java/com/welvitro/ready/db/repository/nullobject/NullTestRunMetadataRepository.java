/*
 * Stands in for the test run metadata repository without storage: queries by type, execution id or
 * model item return null, and adds and deletes do nothing.
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.TestRunMetadata;
import com.welvitro.ready.db.model.TestRunType;
import com.welvitro.ready.db.repository.TestRunMetadataRepository;

import java.util.List;

public class NullTestRunMetadataRepository implements TestRunMetadataRepository {
    public List<TestRunMetadata> findByTestTypeAndExecutionId(TestRunType testRunType, String executionId) {
        return null;
    }

    /**
     * Depth is ignored; the result is null for any depth, including zero or null.
     */
    public List<TestRunMetadata> findLatestByModelItemId(String modelItemId, Integer depth) {
        return null;
    }

    /**
     * The list is never read, so a null or empty list is accepted the same way as a full one.
     */
    public void deleteByExecutionIds(List<String> executionIds) {
    }

    public List<TestRunMetadata> findAll() {
        return null;
    }

    public TestRunMetadata findById(Long id) {
        return null;
    }

    public Long add(TestRunMetadata entity) {
        return null;
    }

    public void delete(TestRunMetadata entity) {
    }

    public void deleteAll() {
    }
}
