/*
 * Stores project entries, looked up and renamed by project name.
 */
package com.welvitro.ready.db.repository;

import com.welvitro.ready.db.model.dashboard.ProjectEntry;

public interface ProjectRepository extends Repository<ProjectEntry, Long>
{
	boolean hasProject(String projectName);

	/**
	 * The returned long is the database id of the stored project.
	 */
	long addDistinct(String projectName, String modelItemId);

	ProjectEntry getProject(String projectName);

	int renameProject(String oldName, String newName);
}
