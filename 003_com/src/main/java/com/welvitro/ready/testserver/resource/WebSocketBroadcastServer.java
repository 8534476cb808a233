/*
 * Pushes server events to the WebSocket clients connected at /api/ws/updates. Sessions, each
 * paired with the user stored for it during the handshake, live in one static concurrent map,
 * added on open and removed on close. Event-bus handlers turn each incoming message into JSON with
 * one of several differently configured mappers. They then pick a broadcast that filters that map
 * by the admin flag or by the owner's name. A single shared scheduler thread periodically pings
 * every session in the same map.
 */
package com.welvitro.ready.testserver.resource;

import com.codahale.metrics.annotation.ExceptionMetered;
import com.codahale.metrics.annotation.Metered;
import com.codahale.metrics.annotation.Timed;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.testserver.ProjectExecutionFinishedMessage;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.resource.execution.ServerCleanUpMessage;
import com.welvitro.ready.testserver.resource.execution.TestRunnerStatusMessage;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Metered
@Timed
@ExceptionMetered
@ServerEndpoint("/api/ws/updates")
@ReadyApiEventHandler
public class WebSocketBroadcastServer {
	private static final Logger logger = LoggerFactory.getLogger(WebSocketBroadcastServer.class);
	private static final ByteBuffer pingPayload = ByteBuffer.wrap("Ping".getBytes());
	/**
	 * One thread runs the ping task for the whole process.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private static final AtomicBoolean registered = new AtomicBoolean(false);

	/**
	 * Used for status messages: reads fields of any visibility without needing getters, writes
	 * dates as text instead of numeric timestamps and omits null properties.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper()
			.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
			.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	/**
	 * Audit events use default mapper settings, so null properties are written.
	 */
	private static final ObjectWriter auditEventWriter = new ObjectMapper().writerFor(AuditEvent.class);
	/**
	 * The java.time module lets java.time values serialize, and disabling timestamps makes them
	 * ISO-8601 text rather than numbers.
	 */
	private static final ObjectMapper javaTimeMapper = new ObjectMapper().registerModule(new JavaTimeModule())
			.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

	/**
	 * Static so every instance and the ping task share one set of sessions, and concurrent because
	 * callbacks, event handlers and the scheduler thread all touch it.
	 */
	private static Map<Session, UserDAO> sessionUsers = new ConcurrentHashMap<>();

	/**
	 * Only the first construction adds the event-bus registration and the ping task every 4
	 * minutes.
	 */
	public WebSocketBroadcastServer() {
		if (registered.compareAndSet(false, true)) {
			EventBus.getEventBus().register(this);
			scheduler.scheduleAtFixedRate(this::sendPings, 4, 4, TimeUnit.MINUTES);
		}
	}

	@OnOpen
	public void onOpen(Session session) {
		// WebSocketConfigurator stored the user under this key during the handshake.
		UserDAO dao = (UserDAO)session.getUserProperties().get(UserDAO.class.getName());
		sessionUsers.put(session, dao);
	}

	@OnClose
	public void onClose(Session session, CloseReason closeReason) {
		sessionUsers.remove(session);
	}

	@Handler
	public void handleProjectExecutionFinished(ProjectExecutionFinishedMessage message) {
		try {
			String jsonString = objectMapper.writeValueAsString(new TestRunnerStatusMessage(message.getTestJob()));

			// Recipients are every admin session plus sessions whose user name equals the job's
			// owner.
			broadcastToOwnerAndAdmins(jsonString, message.getUserName());
		} catch (JsonProcessingException e) {
			logger.error("Unable to parse ProjectExecutionFinishedMessage", e);
		}
	}

	@Handler
	public void handleAuditEventData(AuditEvent event) {
		try {
			String jsonString = auditEventWriter.writeValueAsString(event);

			// Audit events reach admin sessions only.
			broadcastToAdmins(jsonString);
		} catch (JsonProcessingException e) {
			logger.error("Unable to parse AuditEventData", e);
		}
	}

	@Handler
	public void handleTestRunnerStatusMessage(TestRunnerStatusMessage message) {
		try {
			String jsonString = objectMapper.writeValueAsString(message);

			// The owner is read from the job summary, and status updates go to that owner and to
			// admins.
			broadcastToOwnerAndAdmins(jsonString, message.getTestJobSummary().getUserName());
		} catch (IOException e) {
			logger.error("Unable to parse WebSocketMessage", e);
		}
	}

	@Handler
	public void handleServerCleanUpMessage(ServerCleanUpMessage message) {
		try {
			// Cleanup and license-expiration notices use a fresh default mapper per message and
			// reach every session regardless of user.
			String jsonString = new ObjectMapper().writeValueAsString(message);

			broadcastToAll(jsonString);
		} catch (JsonProcessingException e) {
			logger.error("Unable to parse ServerCleanUpMessage", e);
		}
	}

	@Handler
	public void handleLicenseExpirationInfoMessage(LicenseExpirationMessage message) {
		try {
			String jsonString = new ObjectMapper().writeValueAsString(message);

			broadcastToAll(jsonString);
		} catch (JsonProcessingException e) {
			logger.error("Unable to parse LicenseExpirationMessage", e);
		}
	}

	@Handler
	public void handleLicenseDetailsMessage(LicenseDetailsMessage message) {
		try {
			String jsonString = javaTimeMapper.writeValueAsString(message);

			broadcastToAll(jsonString);
		} catch (JsonProcessingException e) {
			logger.error("Unable to parse LicenseDetailsMessage", e);
		}
	}

	public void broadcastToOwnerAndAdmins(String message, String username) {
		sessionUsers.forEach((session, dao) -> {
			// The admin flag is unboxed here, so each stored user and its admin flag must be
			// non-null.
			if (dao.isAdmin() || dao.getUserName().equals(username)) {
				// The send is asynchronous and its Future is ignored, so a failed send is neither
				// awaited nor logged.
				session.getAsyncRemote().sendText(message);
			}
		});
	}

	public void broadcastToAll(String message) {
		sessionUsers.forEach((session, dao) -> session.getAsyncRemote().sendText(message));
	}

	public void broadcastToAdmins(String message) {
		sessionUsers.forEach((session, dao) -> {
			if (dao.isAdmin()) {
				session.getAsyncRemote().sendText(message);
			}
		});
	}

	private void sendPings() {
		// Pings use the blocking remote on the scheduler thread. An IOException on one session is
		// logged and the loop continues. Other exceptions escape, and a ScheduledExecutorService
		// suppresses later runs of a task that throws.
		sessionUsers.keySet().forEach(session -> {
			try {
				session.getBasicRemote().sendPing(pingPayload);
			} catch (IOException ex) {
				logger.error("Unable to send ping request", ex);
			}
		});
	}

}
