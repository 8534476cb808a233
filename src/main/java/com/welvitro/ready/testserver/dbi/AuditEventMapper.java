/*
 * Jdbi row mapper that builds one AuditEvent per result row, reading the columns by name.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.audit.event.AuditEvent;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jdbi.v3.core.mapper.RowMapper;
import org.jdbi.v3.core.statement.StatementContext;

public class AuditEventMapper implements RowMapper<AuditEvent> {


    @Override
    public AuditEvent map(ResultSet resultSet, StatementContext ctx) throws SQLException {
        // username can be null because getEvents left-joins users, keeping events whose user_id
        // matches no user.
        return AuditEvent.of(
                resultSet.getString("username"),
                resultSet.getTimestamp("event_time"),
                resultSet.getString("event_type"),
                resultSet.getString("event_data"));
    }

}
