/*
 * Stores security test entries, each identified by name, model item id and test case id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.SecurityTestEntry;

public interface SecurityTestRepository extends Repository<SecurityTestEntry, Long>
{
	boolean hasSecurityTest(String name, String modelItemId, Long testCaseId);

	SecurityTestEntry getSecurityTest(String name, String modelItemId, Long testCaseId);

	/**
	 * Returns the id of an existing matching security test, or else builds an entry from the three
	 * values and returns the id from add.
	 */
	default Long addDistinct(String name, String modelItemId, Long testCaseId)
	{
		// The check and the fetch must match on the same three values, or getSecurityTest may
		// return null.
		if (hasSecurityTest(name, modelItemId, testCaseId))
		{
			return getSecurityTest(name, modelItemId, testCaseId).getId();
		}
		SecurityTestEntry securityTestEntry = new SecurityTestEntry();
		securityTestEntry.setSecurityTestName(name);
		securityTestEntry.setModelItemId(modelItemId);
		securityTestEntry.setTestCaseId(testCaseId);
		return add(securityTestEntry);
	}
}
