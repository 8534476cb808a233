/*
 * Declares storage operations for coverage results keyed by Long, adding lookups by project id and
 * interface id plus an update.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.CoverageResult;

import java.util.List;

public interface CoverageResultRepository extends Repository<CoverageResult, Long> {
    List<CoverageResult> findByProjectId(String projectId);
    List<CoverageResult> findByInterfaceId(String interfaceId);

    void update(CoverageResult coverageResult);
}
