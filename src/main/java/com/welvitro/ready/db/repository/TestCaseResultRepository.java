/*
 * Declares the Long-keyed repository for test case result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestCaseResultEntry;

public interface TestCaseResultRepository extends Repository<TestCaseResultEntry, Long>
{
}
