package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.util.JwtTokenUtils;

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

import ru.vyarus.dropwizard.guice.GuiceBundle;

public class WebSocketConfigurator extends ServerEndpointConfig.Configurator {

	private static final String TOKEN_PARAMETER = "token";

	private UnauthorizedHandler unauthorizedHandler = new DefaultUnauthorizedHandler();

	private GuiceBundle guiceBundle;

	public WebSocketConfigurator(GuiceBundle guiceBundle) {
		this.guiceBundle = guiceBundle;
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T> T getEndpointInstance(Class<T> endpointClass) throws InstantiationException {
		// always hands out the broadcast server, whatever class is asked for
		return (T) guiceBundle.getInjector().getInstance(WebSocketBroadcastServer.class);
	}

	@Override
	public void modifyHandshake(ServerEndpointConfig config, HandshakeRequest request, HandshakeResponse response) {
		try {
			// The token is parsed only to validate it, and the result is discarded. A missing
			// parameter throws NullPointerException, which falls to the generic branch below.
			JwtTokenUtils.parseToken(((List<String>) request.getParameterMap().get(TOKEN_PARAMETER)).get(0));

			super.modifyHandshake(config, request, response);

		} catch (ExpiredJwtException | SignatureException e) {
			// An expired or badly signed token gives a NotAuthorizedException.
			throw new NotAuthorizedException(e);
		} catch (Exception e) {
			// Any other failure gives the default unauthorized response with realm "testserver".
			throw new WebApplicationException(unauthorizedHandler.buildResponse("Basic", "testserver"));
		}
	}

}
