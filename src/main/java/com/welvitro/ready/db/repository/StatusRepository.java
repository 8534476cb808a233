/*
 * Stores status entries keyed by status name, with addDistinct returning a database id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.StatusEntry;

public interface StatusRepository extends Repository<StatusEntry, Long>
{
	StatusEntry findByName(String statusName);

	boolean hasStatus(String statusName);

	/**
	 * The result is a primitive long, so a database id is always returned.
	 */
	long addDistinct(String statusName);
}
