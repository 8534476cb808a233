/*
 * Gives dashboard repositories their shared Spring JDBC pieces: a named-parameter template for
 * queries, a prepared insert, and the name of its target table.
 */
package com.welvitro.ready.db.repository;

import com.eviware.soapui.model.workspace.WorkspaceIdentity;

import javax.annotation.Nullable;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.simple.SimpleJdbcInsert;

public interface DashboardBaseRepository
{
	/**
	 * Maps a workspace identity to its numeric database id.
	 */
	long getWorkspaceDbId(WorkspaceIdentity workspaceIdentity);

	NamedParameterJdbcTemplate getJdbcTemplate();

	/**
	 * This may return null, so callers must handle an absent insert table name.
	 */
	@Nullable
	String getTableNameForInsert();

	SimpleJdbcInsert getJdbcInsert();
}
