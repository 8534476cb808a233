/*
 * Supplies the broadcast endpoint and authenticates each WebSocket handshake. The container gets
 * every endpoint instance from the provider, whatever class it asks for. It passes each handshake
 * through modifyHandshake, which reads a token from the query string, loads the named user and
 * stores it in the user properties that the endpoint's open handler reads.
 */
package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.GuiceResourceProvider;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.util.TokenData;
import com.welvitro.ready.testserver.util.TokenUtils;

import io.dropwizard.auth.DefaultUnauthorizedHandler;
import io.dropwizard.auth.UnauthorizedHandler;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.SignatureException;

import java.util.List;

import javax.websocket.HandshakeResponse;
import javax.websocket.server.HandshakeRequest;
import javax.websocket.server.ServerEndpointConfig;
import javax.ws.rs.NotAuthorizedException;
import javax.ws.rs.WebApplicationException;

public class WebSocketConfigurator extends ServerEndpointConfig.Configurator {


	private final static String TOKEN_PARAMETER_NAME = "token";

	private UnauthorizedHandler unauthorizedHandler = new DefaultUnauthorizedHandler();

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
		return (T)GuiceResourceProvider.getWebSocketBroadcastServer();
	}

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		try {
			// Only the first "token" value is used. A missing parameter or empty list throws and
			// reaches the generic catch below.
			TokenData tokenData = TokenUtils.parseToken(((List<String>) request.getParameterMap().get(TOKEN_PARAMETER_NAME)).get(0));

			UserDAO userByName = GuiceResourceProvider.getUserStorageDBI().getUserByName(tokenData.getUserName());
			config.getUserProperties().put(UserDAO.class.getName(), userByName);

			super.modifyHandshake(config, request, response);
		} catch (ExpiredJwtException | SignatureException e) {
			// Expired or badly signed tokens become 401 through NotAuthorizedException.
			throw new NotAuthorizedException(e);
		} catch (Exception e) {
			// Any other failure gets the default unauthorized response with a Basic challenge for
			// the testserver realm.
			throw new WebApplicationException(unauthorizedHandler.buildResponse("Basic", "testserver"));
		}
	}

}
