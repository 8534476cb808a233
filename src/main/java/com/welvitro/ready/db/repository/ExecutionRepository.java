/*
 * Stores execution entries, looked up by string execution id, with addDistinct returning a
 * database id.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ExecutionEntry;

public interface ExecutionRepository extends Repository<ExecutionEntry, Long>
{
	boolean hasExecutionId(String executionId);

	ExecutionEntry findByExecutionId(String executionId);

	/**
	 * This links the execution to a workspace id and a status database id.
	 */
	Long addDistinct(String name, Long workspaceId, Long statusDbId);
}
