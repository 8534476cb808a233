/*
 * Declares the Long-keyed repository for project result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ProjectResultEntry;

public interface ProjectResultRepository extends Repository<ProjectResultEntry, Long>
{
}
