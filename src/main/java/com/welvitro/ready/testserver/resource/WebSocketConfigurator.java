/*
 * Sets up the websocket endpoint: the endpoint instance comes from the Guice injector, and each
 * handshake must carry a parseable JWT in its token query parameter. A handshake that fails this
 * check throws a WebApplicationException whose response carries a 401 status. The nested
 * RefusalFilter catches that exception before the upgrade and writes its headers and status to the
 * HTTP response.
 */
package com.welvitro.ready.testserver.resource;

import com.welvitro.ready.testserver.util.JwtTokenUtils;

import io.dropwizard.auth.DefaultUnauthorizedHandler;
import io.dropwizard.auth.UnauthorizedHandler;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.SignatureException;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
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
			// The parsed claims are discarded; only success matters here. A missing parameter
			// throws, and the catch-all below answers it.
			JwtTokenUtils.parseToken(request.getParameterMap().get(TOKEN_PARAMETER).get(0));

			super.modifyHandshake(config, request, response);

		} catch (ExpiredJwtException | SignatureException e) {
			// An expired token or a bad signature becomes a 401.
			throw new NotAuthorizedException(e);
		} catch (Exception e) {
			// Any other failure, such as an absent token parameter, gets the default handler's 401
			// response with a Basic challenge for realm "testserver".
			throw new WebApplicationException(unauthorizedHandler.buildResponse("Basic", "testserver"));
		}
	}

	/**
	 * The container answers an exception out of modifyHandshake with 500; this filter, before the
	 * websocket upgrade, answers a refused handshake with the refusal's own status and headers.
	 */
	public static class RefusalFilter implements Filter {

		@Override
		public void init(FilterConfig filterConfig) {
		}

		@Override
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
			try {
				chain.doFilter(request, response);
			} catch (WebApplicationException e) {
				HttpServletResponse httpResponse = (HttpServletResponse) response;
				// Every header of the refusal is copied first, for example a 401's
				// WWW-Authenticate challenge, and then its status is sent as the error.
				e.getResponse().getStringHeaders().forEach((name, values) -> values.forEach(value -> httpResponse.addHeader(name, value)));
				httpResponse.sendError(e.getResponse().getStatus());
			}
		}

		@Override
		public void destroy() {
		}
	}

}
