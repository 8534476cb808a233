/*
 * Stands in for the coverage-result repository when nothing is stored: every lookup returns null
 * rather than an empty list, and every write or delete does nothing, so callers must treat null as
 * "no data".
 */
package com.welvitro.ready.db.repository.nullobject;

import com.welvitro.ready.db.model.CoverageResult;
import com.welvitro.ready.db.repository.CoverageResultRepository;

import java.util.List;

public class NullCoverageResultRepository implements CoverageResultRepository {

    @Override
    public List<CoverageResult> findByProjectId(String projectId) {
        return null;
    }

    @Override
    public List<CoverageResult> findByInterfaceId(String interfaceId) {
        return null;
    }

    /**
     * The entity is discarded, so a later findById or findAll still returns null.
     */
    @Override
    public void update(CoverageResult entity) {
    }

    @Override
    public List<CoverageResult> findAll() {
        return null;
    }

    @Override
    public CoverageResult findById(Long id) {
        return null;
    }

    @Override
    public Long add(CoverageResult entity) {
        // No id is generated, so callers reading the returned id get null.
        return null;
    }

    @Override
    public void delete(CoverageResult entity) {
    }

    @Override
    public void deleteAll() {
    }

}
