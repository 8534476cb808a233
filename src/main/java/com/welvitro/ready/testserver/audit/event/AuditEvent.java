/*
 * Audit log event carrying who acted, when, the event type and a free-form map of details, sent as
 * a ReadyApiMessage with message type AUDIT_LOG_EVENT. Factory methods create one event per
 * audited action stamped with the current time and fill the map with the keys defined below; of
 * rebuilds an event from stored values. eventDataString and parseEventData convert the map to and
 * from JSON with one shared mapper, so stored details round-trip through that mapper.
 */
package com.welvitro.ready.testserver.audit.event;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.annotation.JsonAppend;
import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.models.User;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@JsonAppend(attrs = {
        @JsonAppend.Attr(value = "messageType")
})
public class AuditEvent implements ReadyApiMessage {
    private static final Logger log = LoggerFactory.getLogger(AuditEvent.class);

    public static final String TESTJOB_ID = "testjobId";
    public static final String TARGET_USER = "targetUser";
    public static final String IS_ADMIN = "isAdmin";
    public static final String REASON = "reason";
    public static final String PASSWORD_CHANGED = "passwordChanged";
    public static final String ROLE_CHANGED = "roleChanged";
    public static final String PURGE_DATE = "purgedBefore";
    public static final String MAX_JOBS_TO_KEEP = "maxJobsToKeep";
    public static final String PURGE_JOBS_COUNT = "purgedJobsCount";
    // Dates are written as text rather than epoch milliseconds. Reading back into an untyped map
    // yields Strings for dates and Integers for small numbers, so after a round trip purgedBefore
    // is a String and a purgedJobsCount of 5L comes back as Integer 5.
    private static final ObjectMapper eventDataMapper = new ObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);
    private final String userName;
    private final Date eventTime;
    // Returned by getMessageType for every event.
    private final String messageType = "AUDIT_LOG_EVENT";
    // Filled only by the factory methods or parseEventData; getEventData returns this same mutable
    // map.
    private final Map<String, Object> eventData = new HashMap<>();
    private final AuditEventType eventType;

    private AuditEvent(@JsonProperty("userName") String userName,
                       @JsonProperty("eventTime") Date eventTime,
                       @JsonProperty("eventType") AuditEventType eventType) {
        this.userName = userName;
        this.eventTime = eventTime;
        this.eventType = eventType;
    }

    public static AuditEvent of(final String userName, final Date eventTime, final String eventTypeName, final String eventDataJson) {
        // valueOf rejects a type name not in AuditEventType with IllegalArgumentException, so
        // renaming a constant breaks reading events stored under the old name.
        AuditEvent auditEvent = new AuditEvent(userName, eventTime, AuditEventType.valueOf(eventTypeName));
        parseEventData(auditEvent, eventDataJson);
        return auditEvent;
    }

    private static void parseEventData(AuditEvent auditEvent, String eventDataJson) {
        try {
            auditEvent.eventData.putAll(eventDataMapper.readValue(eventDataJson,
                    new TypeReference<HashMap<String, Object>>() {
                    }));
        } catch (IOException e) {
            // Malformed JSON is logged and the event is still returned, with empty details.
            log.error("Unable to read event details", e);
        }
    }

    public static AuditEvent createPasswordChangedEvent(String changedBy, String targetUser) {
        AuditEvent auditEvent = new AuditEvent(changedBy, new Date(), AuditEventType.PASSWORD_CHANGED);
        auditEvent.eventData.put(TARGET_USER, targetUser);
        return auditEvent;
    }

    public static AuditEvent createCancelEvent(final String user, final String testjobId) {
        AuditEvent auditEvent = new AuditEvent(user, new Date(), AuditEventType.TESTJOB_CANCELED);
        auditEvent.eventData.put(TESTJOB_ID, testjobId);
        return auditEvent;
    }

    // Carries a null user name and no details.
    public static AuditEvent createServerStartEvent() {
        return new AuditEvent(null, new Date(), AuditEventType.SERVER_STARTED);
    }

    public static AuditEvent createUserCreatedEvent(String currentUserName, UserDAO user) {
        AuditEvent auditEvent = new AuditEvent(currentUserName, new Date(), AuditEventType.USER_CREATED);
        auditEvent.eventData.put(TARGET_USER, user.getName());
        // Boolean.TRUE.equals maps a null admin flag to false.
        auditEvent.eventData.put(IS_ADMIN, Boolean.TRUE.equals(user.isAdmin()));
        return auditEvent;
    }

    public static AuditEvent createUserDeletedEvent(String currentUserName, String user) {
        AuditEvent auditEvent = new AuditEvent(currentUserName, new Date(), AuditEventType.USER_DELETED);
        auditEvent.eventData.put(TARGET_USER, user);
        return auditEvent;
    }

    public static AuditEvent createUserUpdatedEvent(String currentUserName, String passwordHash, Boolean isAdmin, boolean isCurrentUser, String targetUser) {
        AuditEvent auditEvent = new AuditEvent(currentUserName, new Date(), AuditEventType.USER_UPDATED);
        auditEvent.eventData.put(TARGET_USER, targetUser);
        auditEvent.eventData.put(IS_ADMIN, Boolean.TRUE.equals(isAdmin));
        // A hash that starts with BCRYPT: counts as unchanged and any other value as a changed
        // password, e.g. "BCRYPT:x" gives false; a null passwordHash throws NullPointerException.
        auditEvent.eventData.put(PASSWORD_CHANGED, !passwordHash.startsWith("BCRYPT:"));
        auditEvent.eventData.put(ROLE_CHANGED, isCurrentUser);
        return auditEvent;
    }

    public static AuditEvent createDbCleanUpEvent(User user, DateTime purgedBefore, long purgedJobsCount) {
        // Records purging by cutoff date; a null user stores a null user name instead of failing.
        AuditEvent auditEvent = new AuditEvent(getUserNameOrNull(user), new Date(), AuditEventType.DATABASE_PURGE);
        auditEvent.eventData.put(PURGE_DATE, purgedBefore.toDate());
        auditEvent.eventData.put(PURGE_JOBS_COUNT, purgedJobsCount);
        return auditEvent;
    }

    // Overload for purging by job count: records how many jobs were to be kept instead of a date.
    public static AuditEvent createDbCleanUpEvent(User user, int maxJobsToKeep, long purgedJobsCount) {
        AuditEvent auditEvent = new AuditEvent(getUserNameOrNull(user), new Date(), AuditEventType.DATABASE_PURGE);
        auditEvent.eventData.put(MAX_JOBS_TO_KEEP, maxJobsToKeep);
        auditEvent.eventData.put(PURGE_JOBS_COUNT, purgedJobsCount);
        return auditEvent;
    }

    public static AuditEvent createLicenseInstalledEvent(String currentUserName) {
        return new AuditEvent(currentUserName, new Date(), AuditEventType.LICENSE_INSTALLED);
    }

    public static AuditEvent createLicenseRemovedEvent(String currentUserName) {
        return new AuditEvent(currentUserName, new Date(), AuditEventType.LICENSE_REMOVED);
    }

    public static AuditEvent createLicenseRevokedEvent(String reason) {
        // Revocation carries no acting user, only the reason.
        AuditEvent auditEvent = new AuditEvent(null, new Date(), AuditEventType.LICENSE_REVOKED);
        auditEvent.eventData.put(REASON, reason);
        return auditEvent;
    }

    public String getUserName() {
        return userName;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public Map<String, Object> getEventData() {
        return eventData;
    }

    public AuditEventType getEventType() {
        return eventType;
    }

    // On a write failure the error is logged and "{}" is returned, so callers always get a JSON
    // object string.
    public String eventDataString() {
        try {
            return eventDataMapper.writeValueAsString(eventData);
        } catch (JsonProcessingException e) {
            log.error("Unable to write event details", e);
        }
        return "{}";
    }

    @Override
    public String getMessageType() {
        return messageType;
    }

    private static String getUserNameOrNull(User user) {
        return user == null ? null : user.getUserName();
    }
}
