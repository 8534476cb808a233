/*
 * Stores scan entries, each identified by its name, model item id, request id and security test
 * id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ScanEntry;

public interface ScanRepository extends Repository<ScanEntry, Long>
{
	ScanEntry getScan(String scanName, String modelItemId, Long requestId, Long securityTestId);

	boolean hasScan(String scanName, String modelItemId, Long requestId, Long securityTestId);

	/**
	 * Returns the id of a matching scan, or stores a new one and returns the id that add gives
	 * back. Calling it twice with the same four values therefore gives the existing id the second
	 * time.
	 */
	default Long addDistinct(String scanName, String modelItemId, Long requestId, Long securityTestId)
	{
		// hasScan and getScan get the same four values, so implementations must agree on what
		// counts as a match. Otherwise getScan could return null here.
		if (hasScan(scanName, modelItemId, requestId, securityTestId))
		{
			return getScan(scanName, modelItemId, requestId, securityTestId).getId();
		}
		ScanEntry scanEntry = new ScanEntry();
		scanEntry.setScanName(scanName);
		scanEntry.setModelItemId(modelItemId);
		scanEntry.setRequestId(requestId);
		scanEntry.setSecurityTestId(securityTestId);
		return add(scanEntry);
	}
}
