/*
 * Jdbi row mapper that builds an ExecutionsDAO from the id, uuid, username and status columns of
 * getExecution's query.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.model.ExecutionsDAO;
import com.welvitro.ready.testserver.models.TestJobSummary;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class ExecutionMapper implements RowMapper<ExecutionsDAO> {
	@Override
	public ExecutionsDAO map(ResultSet resultSet, StatementContext ctx) throws SQLException {
		// valueOf needs the stored status to match a StatusEnum constant name exactly; an unknown
		// name throws IllegalArgumentException, and a NULL status throws NullPointerException.
		return new ExecutionsDAO(resultSet.getLong("id"),
				resultSet.getString("uuid"),
				resultSet.getString("username"),
				TestJobSummary.StatusEnum.valueOf(resultSet.getString("status")));
	}
}
