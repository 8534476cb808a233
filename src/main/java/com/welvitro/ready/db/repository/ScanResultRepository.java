/*
 * Declares the Long-keyed repository for scan result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ScanResultEntry;

public interface ScanResultRepository extends Repository<ScanResultEntry, Long>
{
}
