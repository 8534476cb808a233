/*
 * Declares the Long-keyed repository for ChildResultEntry records and adds no methods of its own.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ChildResultEntry;

public interface ChildResultRepository extends Repository<ChildResultEntry, Long>
{
}
