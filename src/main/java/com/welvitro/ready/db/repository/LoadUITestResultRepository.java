/*
 * Declares the Long-keyed repository for LoadUI test result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.LoadUITestResultEntry;

public interface LoadUITestResultRepository extends Repository<LoadUITestResultEntry, Long>
{
}
