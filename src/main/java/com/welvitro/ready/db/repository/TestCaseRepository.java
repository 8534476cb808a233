/*
 * Stores test case entries, looked up and renamed by a string test case id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.TestCaseEntry;

public interface TestCaseRepository extends Repository<TestCaseEntry, Long>
{
	TestCaseEntry getTestCase(String testCaseId);

	/**
	 * A new test case is tied to a test suite through testSuiteDbId.
	 */
	long addDistinct(String name, String modelItemId, Long testSuiteDbId);

	boolean hasTestCase(String testCaseId);

	int renameTestCase(String oldTestCaseId, String newTestCaseId);
}
