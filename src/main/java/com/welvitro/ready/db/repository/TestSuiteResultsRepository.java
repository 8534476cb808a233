/*
 * Declares the Long-keyed repository for test suite result entries, with nothing added.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestSuiteResultEntry;

public interface TestSuiteResultsRepository extends Repository<TestSuiteResultEntry, Long>
{
}
