/*
 * Declares the Long-keyed repository for run result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.RunResultEntry;

public interface RunResultRepository extends Repository<RunResultEntry, Long>
{
}
