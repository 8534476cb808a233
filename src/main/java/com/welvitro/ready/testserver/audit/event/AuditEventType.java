/*
 * Kinds of audited action; AuditEvent.of resolves stored type names with valueOf, so constant
 * names must stay stable.
 */
package com.welvitro.ready.testserver.audit.event;

public enum AuditEventType {
    SERVER_STARTED,
    TESTJOB_CREATED,
    TESTJOB_CANCELED,
    USER_CREATED,
    USER_DELETED,
    USER_UPDATED,
    PASSWORD_CHANGED,
    DATABASE_PURGE,
    LICENSE_INSTALLED,
    LICENSE_REMOVED,
    LICENSE_REVOKED,

    ;
}
