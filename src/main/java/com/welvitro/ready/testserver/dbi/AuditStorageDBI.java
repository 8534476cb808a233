/*
 * Storage class that runs AuditLogDBI calls as Jdbi extensions, each call getting its own handle
 * from the shared Jdbi instance. addEvent also publishes the event on the EventBus.
 */
package com.welvitro.ready.testserver.dbi;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.audit.event.AuditEvent;

import java.util.List;

import javax.inject.Inject;

import org.jdbi.v3.core.Jdbi;
import org.joda.time.DateTime;

public class AuditStorageDBI extends AbstractStorageDBI {


    @Inject
    public AuditStorageDBI(Jdbi jdbi) {
        super(jdbi);
    }

    public List<AuditEvent> getAuditLogs(String userName, DateTime startDate, DateTime endTime, String order) {
        return getDBI().withExtension(AuditLogDBI.class, auditLogDBI -> auditLogDBI.getEvents(userName, startDate, endTime, order));
    }

    public void addEvent(AuditEvent event) {
        // The event is posted asynchronously before the insert, so listeners may receive it even
        // when the insert then fails.
        EventBus.getEventBus().postAsync(event);
        getDBI().useExtension(AuditLogDBI.class, auditLogDBI -> auditLogDBI.addEvent(event.getUserName(), event
                .getEventType(), event.eventDataString(), event.getEventTime()));
    }
}
