/*
 * Stores workspace entries, each identified by name, URL-encoded location and workspace type
 * together.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.WorkspaceEntry;

public interface WorkspaceRepository extends Repository<WorkspaceEntry, Long>
{
	boolean hasWorkspace(String workspaceName, String workspaceUrlEncoded, String workspaceType);

	WorkspaceEntry getWorkspace(String workspaceName, String workspaceUrlEncoded, String workspaceType);

	/**
	 * Only the name changes. The encoded location and the type pick which workspace gets renamed.
	 */
	int renameWorkspace(String oldName, String newName, String workspaceUrlEncoded, String workspaceType);

	/**
	 * The returned long is the database id of the stored workspace.
	 */
	long addDistinct(String workspaceName, String workspaceUrlEncoded, String workspaceType);
}
