/*
 * Stores LoadUI test entries, looked up and renamed by test name alone.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.LoadUITestEntry;

public interface LoadUITestRepository extends Repository<LoadUITestEntry, Long>
{
	boolean hasLoadUITest(String loadUITestName);

	LoadUITestEntry getLoadUITest(String loadUITestName);

	int renameLoadUITest(String oldName, String newName);
}
