/*
 * Declares the Long-keyed repository for LoadUI test run result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.LoadUITestRunResultEntry;

public interface LoadUITestRunResultRepository extends Repository<LoadUITestRunResultEntry, Long>
{
}
