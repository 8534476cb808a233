/*
 * Runs the websocket endpoint at /api/ws/updates and relays event-bus messages to connected
 * clients. On open, the token query parameter is parsed and the named user is loaded from storage.
 * The session is then mapped to that user in a static concurrent map until it closes. Each
 * @Handler method serialises its message to JSON and fans it out by that mapped user. Test-run
 * status goes to the job owner and admins, audit events go to admins only, and cleanup and license
 * messages go to everyone. A one-thread scheduler pings every open session on a fixed period.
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
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.testserver.ProjectExecutionFinishedMessage;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseDetailsMessage;
import com.welvitro.ready.testserver.license.LicenseExpirationMessage;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.resource.execution.ServerCleanUpMessage;
import com.welvitro.ready.testserver.resource.execution.TestRunnerStatusMessage;
import com.welvitro.ready.testserver.util.JwtTokenUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Singleton;
import javax.websocket.CloseReason;
import javax.websocket.OnClose;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import net.engio.mbassy.listener.Handler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Timed
@Metered
@ExceptionMetered
@Singleton
@ServerEndpoint("/api/ws/updates")
@ReadyApiEventHandler
public class WebSocketBroadcastServer {

	private static final Logger LOGGER = LoggerFactory.getLogger(WebSocketBroadcastServer.class);

	private static final ByteBuffer PING_PAYLOAD = ByteBuffer.wrap("Ping".getBytes());

	private static final String TOKEN_PARAMETER = "token";

	/**
	 * Static and single-threaded. Each construction adds one more ping task to it.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	/**
	 * Reads fields directly, even private ones without getters. Dates are written as text, and
	 * null fields are left out.
	 */
	private static final ObjectMapper mapper = new ObjectMapper()
		.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
		.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
		.setSerializationInclusion(JsonInclude.Include.NON_NULL);

	/**
	 * A writer typed to AuditEvent that uses a default mapper's settings.
	 */
	private static final ObjectWriter auditEventWriter = new ObjectMapper().writerFor(AuditEvent.class);

	/**
	 * Has the java.time module registered and writes those dates as text; used for license
	 * details.
	 */
	private static final ObjectMapper javaTimeMapper = new ObjectMapper()
		.registerModule(new JavaTimeModule())
		.disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS);

	/**
	 * Static, so every instance shares one registry. The concurrent map allows handlers and pings
	 * to iterate while sessions open and close.
	 */
	private static Map<Session, UserDAO> sessions = new ConcurrentHashMap<>();

	@Inject
	private UserStorageDBI userStorage;

	/**
	 * The first ping goes out four minutes after construction, then every four minutes.
	 */
	public WebSocketBroadcastServer() {
		// noinspection ResultOfMethodCallIgnored
		scheduler.scheduleAtFixedRate(this::sendPings, 4, 4, TimeUnit.MINUTES);
	}

	@OnOpen
	public void onOpen(Session session) {
		// Only the first token value is used. WebSocketConfigurator.modifyHandshake has already
		// rejected a missing or invalid token before the upgrade.
		var tokenData = JwtTokenUtils.parseToken(session.getRequestParameterMap().get(TOKEN_PARAMETER).get(0));
		// The loaded user, not the token, decides later routing through its admin flag and name.
		var dao = userStorage.getUserByName(tokenData.getUserName());
		sessions.put(session, dao);
	}

	@OnClose
	public void onClose(Session session, CloseReason reason) {
		sessions.remove(session);
	}

	@Handler
	public void handleProjectExecutionFinished(ProjectExecutionFinishedMessage message) {
		try {
			broadcastToOwnerAndAdmins(
				mapper.writeValueAsString(new TestRunnerStatusMessage(message.getTestJob())),
				message.getUserName());
		} catch (JsonProcessingException e) {
			LOGGER.error("Unable to parse ProjectExecutionFinishedMessage", e);
		}
	}

	@Handler
	public void handleAuditEventData(AuditEvent event) {
		try {
			broadcastToAdmins(auditEventWriter.writeValueAsString(event));
		} catch (JsonProcessingException e) {
			LOGGER.error("Unable to parse AuditEventData", e);
		}
	}

	@Handler
	public void handleTestRunnerStatusMessage(TestRunnerStatusMessage message) {
		try {
			broadcastToOwnerAndAdmins(mapper.writeValueAsString(message), message.getTestJobSummary().getUserName());
		} catch (IOException e) {
			LOGGER.error("Unable to parse WebSocketMessage", e);
		}
	}

	@Handler
	public void handleServerCleanUpMessage(ServerCleanUpMessage message) {
		try {
			broadcastToAll(new ObjectMapper().writeValueAsString(message));
		} catch (JsonProcessingException e) {
			LOGGER.error("Unable to parse ServerCleanUpMessage", e);
		}
	}

	@Handler
	public void handleLicenseExpirationInfoMessage(LicenseExpirationMessage message) {
		try {
			// A fresh mapper with default settings on every call, unlike the shared mapper field.
			broadcastToAll(new ObjectMapper().writeValueAsString(message));
		} catch (JsonProcessingException e) {
			LOGGER.error("Unable to parse LicenseExpirationMessage", e);
		}
	}

	@Handler
	public void handleLicenseDetailsMessage(LicenseDetailsMessage message) {
		try {
			broadcastToAll(javaTimeMapper.writeValueAsString(message));
		} catch (JsonProcessingException e) {
			LOGGER.error("Unable to parse LicenseDetailsMessage", e);
		}
	}

	/**
	 * Admins get every message, and the owner is matched by exact name. sendText is asynchronous,
	 * so this does not wait for delivery.
	 */
	public void broadcastToOwnerAndAdmins(String json, String ownerName) {
		sessions.forEach((session, dao) -> {
			if (dao.isAdmin() || dao.getUserName().equals(ownerName)) {
				session.getAsyncRemote().sendText(json);
			}
		});
	}

	public void broadcastToAll(String json) {
		sessions.forEach((session, dao) -> {
			session.getAsyncRemote().sendText(json);
		});
	}

	public void broadcastToAdmins(String json) {
		sessions.forEach((session, dao) -> {
			if (dao.isAdmin()) {
				session.getAsyncRemote().sendText(json);
			}
		});
	}

	/**
	 * Uses the blocking remote for each session. A failure is logged for that session only, so the
	 * loop continues and the session stays registered.
	 */
	private void sendPings() {
		sessions.keySet().forEach(session -> {
			try {
				session.getBasicRemote().sendPing(PING_PAYLOAD);
			} catch (IOException | RuntimeException e) {
				LOGGER.error("Unable to send ping request", e);
			}
		});
	}

}
