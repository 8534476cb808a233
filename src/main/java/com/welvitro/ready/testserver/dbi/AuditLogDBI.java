/*
 * Jdbi SQL-object interface for audit_log: one insert that resolves a username to a user id, and
 * one filtered, sorted read.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.audit.event.AuditEventType;

import java.util.Date;
import java.util.List;

import org.jdbi.v3.sqlobject.config.RegisterRowMapper;
import org.jdbi.v3.sqlobject.customizer.Bind;
import org.jdbi.v3.sqlobject.customizer.Define;
import org.jdbi.v3.sqlobject.statement.SqlQuery;
import org.jdbi.v3.sqlobject.statement.SqlUpdate;
import org.joda.time.DateTime;

public interface AuditLogDBI {

    /**
     * The user id comes from a subquery on username plus a fixed end_time value; when no user
     * matches, the subquery yields NULL and that NULL goes into user_id.
     */
    @SqlUpdate("INSERT INTO audit_log (user_id, event_time, event_type, event_data) VALUES ((SELECT ID FROM USERS WHERE USERNAME = :username AND end_time = '0001-01-01'), :dateTime, :type, :data)")
    void addEvent(@Bind("username") String username, @Bind("type") AuditEventType type, @Bind("data") String data,
                  @Bind("dateTime") Date dateTime);

    @SqlQuery("SELECT u.username, a.event_time ,a.event_type, a.event_data FROM audit_log a " +
            "LEFT JOIN users  u ON u.id = a.user_id " +
            "WHERE (:startDate::TIMESTAMP IS NULL OR a.event_time >= :startDate) AND " +
            "(:endDate::TIMESTAMP IS NULL OR a.event_time <= :endDate) AND " +
            "(:username::VARCHAR IS NULL OR u.username = :username) " +
            "ORDER BY  a.event_time <order>")
    @RegisterRowMapper(AuditEventMapper.class)
    List<AuditEvent> getEvents(@Bind("username") String username, @Bind("startDate") DateTime startDate,
                               @Bind("endDate") DateTime endDate, @Define("order") String order);


}
