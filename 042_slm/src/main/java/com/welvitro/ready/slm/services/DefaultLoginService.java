/*
 * Authenticates a user against the license server and verifies tokens already held. login() checks
 * the portal first, then uses a browser flow for on-premise servers with major version 2 or higher
 * and for SaaS with PKCE, and otherwise falls back to a Swing login dialog. Both interactive paths
 * run their UI on the event dispatch thread and block until it finishes. The credential overloads
 * post a JSON body built from one of three templates and map error statuses to exceptions, while
 * check() picks one of three request shapes by token type and deployment.
 */
package com.welvitro.ready.slm.services;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.event.ReadyApiProtocolNotificationMessageHandler;
import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.license.util.SlmOnPremServerDetector;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.AccessForEveryoneDisabledException;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.auth.AuthToken;
import com.welvitro.ready.slm.tokens.auth.AuthTokenType;
import com.welvitro.ready.slm.ui.LoginDialog;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;

public class DefaultLoginService extends BaseService implements LoginService {

	private static final String EMAIL_PASSWORD_BODY_FORMAT = "{\"email\" : \"%s\", \"password\" : \"%s\"}";
	private static final String USERNAME_PASSWORD_BODY_FORMAT = "{\"username\" : \"%s\", \"password\" : \"%s\"}";
	private static final String USERNAME_BODY_FORMAT = "{\"username\" : \"%s\"}";

	public DefaultLoginService() {
		super(DefaultLoginService.class);
	}

	@Override
	public AuthToken login() throws IOException, TokenException {
		// Runs before any branch, so reachability is checked ahead of opening a browser or a
		// dialog.
		checkHostAvailable(SlmUrls.getPortalEndpoint(), SlmConsts.CHECK_CONNECTION_TIMEOUT_MS);
		if (!LicenseUtil.isSlmSaas()) {
			String slmVersion = SlmOnPremServerDetector.getSlmVersion(SlmUrls.getPortalEndpoint());
			if (!StringUtils.isNullOrEmpty(slmVersion)) {
				try {
					// Only the leading dot-separated field counts: "2.5.1" gives 2 and selects the
					// browser flow, "1.9" gives 1 and falls through to the dialog, and a
					// non-numeric field is logged and also ends at the dialog.
					int majorVersion = Integer.parseInt(slmVersion.split("\\.")[0]);
					if (majorVersion >= 2) {
						return authenticateWithBrowser(new BrowserLoginService(
								BrowserLoginModelFactory.getLicenseBrowserLoginModel(SlmUrls.getPortalEndpoint())));
					}
				} catch (NumberFormatException e) {
					logger.error("Error reading SLM version", e);
				}
			}
		} else if (LicenseUtil.isSlmSaasWithPKCE()) {
			return authenticateWithBrowser(new BrowserLoginService(BrowserLoginModelFactory
					.getLicenseSaaSBrowserLoginModel(SlmUrls.getSaasPkcePortalEndpoint(), SlmUrls.getSaasPkceRedirectUri(),
							SlmUrls.getSaasPkceClientId(), SlmUrls.getSaasPkceAudience())));
		}
		// Reached for SaaS without PKCE, for on-premise servers below version 2, and when the
		// version is empty or unreadable.
		return showLoginDialog();
	}

	/**
	 * Opens the browser login, waits for the dialog that receives the authorization code, and
	 * exchanges that code, with the URL returned by openBrowser, for a token. Returns null if no
	 * code arrives or the exchange yields null; checked failures are rethrown as IOException, with
	 * InvocationTargetException unwrapped to its cause.
	 */
	private AuthToken authenticateWithBrowser(final BrowserLoginService browserLoginService) throws TokenException, IOException {
		try {
			String url = browserLoginService.openBrowser();
			BrowserLoginDialog.BrowserLoginDialogRunnable r = new BrowserLoginDialog.BrowserLoginDialogRunnable();
			// The runnable is registered as a protocol notification listener before it runs, so a
			// notification arriving while the dialog is open can reach it.
			ReadyApiProtocolNotificationMessageHandler.addListener(r);
			// invokeAndWait cannot be called on the event dispatch thread, so the runnable runs
			// directly there; either way getCode is read only after it finishes.
			if (SwingUtilities.isEventDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
			String code = r.getCode();
			if (!StringUtils.isNullOrEmpty(code)) {
				String processedToken = browserLoginService.processAuthCode(code, url);
				if (Objects.nonNull(processedToken)) {
					return AuthToken.createToken(processedToken);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		} catch (InvocationTargetException e) {
			throw new IOException(e.getCause().getMessage(), e.getCause());
		} catch (InterruptedException e) {
			throw new IOException(e.getMessage(), e);
		}
		return null;
	}

    /**
     * Uses the same threading pattern as the browser flow, but the dialog supplies the token
     * string itself; a null or empty result returns null instead of throwing.
     */
    private static AuthToken showLoginDialog() throws IOException, TokenException {
        final LoginDialog.DialogRunner runner = new LoginDialog.DialogRunner();
        if (SwingUtilities.isEventDispatchThread()) {
            runner.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(runner);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                throw new IOException(cause.getMessage(), cause);
            } catch (InterruptedException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
        String authToken = runner.getAuthToken();
        if (StringUtils.isNullOrEmpty(authToken)) {
            return null;
        }
        return AuthToken.createToken(authToken);
    }

	@Override
	public AuthToken login(String emailOrUsername, String password) throws IOException, TokenException, InvalidCredentialsException, AccessForEveryoneDisabledException {
		return requestAuthToken(emailOrUsername, password, false);
	}

	@Override
	public AuthToken loginWithTemporaryAccess(String emailOrUsername, String password)
			throws IOException, TokenException, InvalidCredentialsException, AccessForEveryoneDisabledException {
		return requestAuthToken(emailOrUsername, password, true);
	}

	private AuthToken requestAuthToken(String emailOrUsername, String password, boolean useTemporaryAccess)
			throws IOException, TokenException, InvalidCredentialsException, AccessForEveryoneDisabledException {
		HttpPost method = new HttpPost(SlmUrls.getAuthEndpoint());

		String body = "";
		// A blank login with Access for Everyone enabled from the command line sends only the
		// fixed anonymous user name; a value without "@" against a server with the on-premise API
		// is sent as username; anything else is sent as email.
		if (StringUtils.isNullOrEmpty(emailOrUsername) && LicenseBootstrap.isAccessForEveryoneEnabledFromCLI()) {
			body = String.format(USERNAME_BODY_FORMAT, "anonymous.user");
		} else if (!emailOrUsername.contains("@") && SlmOnPremServerDetector.slmOnPremApi().isPresent()) {
			body = String.format(USERNAME_PASSWORD_BODY_FORMAT, escapeJson(emailOrUsername), escapeJson(password));
		} else {
			body = String.format(EMAIL_PASSWORD_BODY_FORMAT, escapeJson(emailOrUsername), escapeJson(password));
		}
		setRequestBody(method, body, true);

		ServiceResponse response = sendRequest(method);
		int statusCode = response.getStatusCode();
		// 400 and 502 throw at once, 401 throws only in anonymous mode, and other non-200 statuses
		// are logged; in every non-throwing case the body is turned into a token below, temporary
		// or regular by the flag.
		switch (statusCode) {
		case 400:
			throw new InvalidCredentialsException("The email or password is incorrect.");
		case 401:
			if(LicenseBootstrap.isAccessForEveryoneEnabledFromCLI()) {
				throw new AccessForEveryoneDisabledException(
					"Wrong credentials. User is identified as anonymous.user but Access for Everyone is disabled.");
			}
			logApiError(response.getResponseBody());
			break;
		case 502:
			throw new IOException("Bad gateway.");
		case 200:
			break;
		default:
			logApiError(response.getResponseBody());
			break;
		}

		String responseBody = response.getResponseBody();
		if (useTemporaryAccess) {
			return AuthToken.createTemporaryToken(responseBody);
		} else {
			return AuthToken.createToken(responseBody);
		}
	}

	// Escapes a value for use inside a quoted JSON string
	private static String escapeJson(String value) {
		// JSONObject.quote escapes the text and wraps it in double quotes, which the substring
		// strips: for ab"c it returns "ab\"c" and this returns ab\"c. A null value passes through,
		// and String.format then prints it as null.
		if (value == null) {
			return null;
		}
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	public void check(AuthToken token) throws IOException, InvalidAuthTokenException {
		ServiceResponse response;
		// A NONE-type token goes through the PKCE request when SaaS uses PKCE, or through an
		// OAuth2 GET carrying it as authorization when it has no username; every other token is
		// PUT as its string form.
		if (token.getType() == AuthTokenType.NONE && LicenseUtil.isSlmSaasWithPKCE()) {
			response = sendSLMSaaSPKCECheckRequest(token);
		} else if (token.getType() == AuthTokenType.NONE && StringUtils.isNullOrEmpty(token.getUsername())) {
			HttpGet method = new HttpGet(SlmUrls.getCheckOauth2AuthTokenEndpoint());
			setRequestAuthorization(method, token);
			response = sendRequest(method);
		} else {
			HttpPut method = new HttpPut(SlmUrls.getCheckAuthTokenEndpoint());
			setRequestBody(method, token.toString(), true);
			response = sendRequest(method);
		}

		int statusCode = response.getStatusCode();
		// Every status other than 200 ends in an exception: 502 as IOException, the rest as
		// InvalidAuthTokenException with a message chosen by status, unexpected codes also being
		// logged.
		if(statusCode != 200) {
			String errorMessage;
			switch (statusCode) {
				case 401:
					errorMessage = "Auth token expired";
					break;
				case 403:
					errorMessage = "Auth token revoked";
					break;
				case 404:
					errorMessage = "Auth token does not exist";
					break;
				case 502:
					throw new IOException("Bad gateway.");
				default:
					logApiError(response.getResponseBody());
					errorMessage = "An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.";
			}
			throw new InvalidAuthTokenException(errorMessage);
		}
	}

	/**
	 * Static so DefaultUserService can reuse it; sends only the raw access token, wrapped as a
	 * JSON object under "token", to the same check endpoint.
	 */
	public static ServiceResponse sendSLMSaaSPKCECheckRequest(AuthToken token) throws IOException {
		HttpPut checkTokenMethod = new HttpPut(SlmUrls.getCheckAuthTokenEndpoint());
		checkTokenMethod.addHeader("Content-Type", "application/json");
		setRequestBody(checkTokenMethod, new JSONObject().put("token", token.getRawAccessToken()).toString(), true);
		return sendRequest(checkTokenMethod);
	}

}
