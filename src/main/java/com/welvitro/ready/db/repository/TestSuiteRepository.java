/*
 * Stores test suite entries. The existence check uses the name, while the fetch uses its own id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestSuiteEntry;

public interface TestSuiteRepository extends Repository<TestSuiteEntry, Long>
{
	boolean hasTestSuite(String testSuiteName);

	TestSuiteEntry getTestSuite(String testSuiteMIID);

	int renameTestSuite(String oldTestSuiteId, String newTestSuiteId);

	/**
	 * A new suite is tied to a project through projectDbId.
	 */
	long addDistinct(String testSuiteName, String modelItemId, Long projectDbId);
}
