/*
 * Reads the signed-in user's profile and changes or resets their password on the license server,
 * each call authorised by an AuthToken. For a NONE-type token when SaaS uses PKCE, the profile is
 * built locally from the ID token payload plus a uuid fetched through DefaultLoginService's PKCE
 * check request. Every other path sends an HTTP request and treats any status but 200 as a logged
 * failure that throws.
 */
package com.welvitro.ready.slm.services;

import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.InvalidUserProfileException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.auth.AuthToken;
import com.welvitro.ready.slm.tokens.auth.AuthTokenType;
import com.welvitro.ready.slm.tokens.user.UserProfile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultUserService extends BaseService implements UserService {
	private static final String PASSWORD_CHANGE_BODY_FORMAT = "{\"oldPassword\" : \"%s\", \"newPassword\" : \"%s\"}";
	private static final String UUID_KEY = "uuid";
	private static final Logger LOGGER = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

	public DefaultUserService() {
		super(DefaultUserService.class);
	}

	/**
	 * Wraps the raw response body; the temporary flag is carried over from the token that made the
	 * request.
	 */
	private UserProfile toUserProfile(ServiceResponse response, AuthToken token) {
		return new UserProfile(response.getResponseBody(), false, token.isTemporary());
	}

	@Override
	public UserProfile getUserInfo(AuthToken token) throws IOException, InvalidUserProfileException {
		if (token.getType() == AuthTokenType.NONE && LicenseUtil.isSlmSaasWithPKCE()) {
			return getUserProfileFromPkce(token);
		}
		HttpGet method = new HttpGet(SlmUrls.getGetUserProfileEndpoint());
		// The anonymous user's profile request is sent without an authorization header.
		if (!"anonymous.user".equals(token.getUsername())) {
			setRequestAuthorization(method, token);
		}

		ServiceResponse response = sendRequest(method);
		switch (response.getStatusCode()) {
		case 200:
			return toUserProfile(response, token);
		default:
			logApiError(response.getResponseBody());
			throw new InvalidUserProfileException("An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.");
		}
	}

	@Override
	public void changePassword(AuthToken authToken, String oldPassword, String newPassword) throws IOException, TokenException {
		HttpPut method = new HttpPut(SlmUrls.getChangePasswordEndpoint());
		setRequestAuthorization(method, authToken);
		// Both passwords are escaped before formatting, so quotes or backslashes stay inside their
		// JSON strings.
		setRequestBody(method, String.format(PASSWORD_CHANGE_BODY_FORMAT, escapeJson(oldPassword), escapeJson(newPassword)), true);

		ServiceResponse response = sendRequest(method);
		switch (response.getStatusCode()) {
		case 200:
			return;
		default:
			logApiError(response.getResponseBody());
			throw new TokenException("Unable to change the password.");
		}
	}

	// Escapes a value for use inside a quoted JSON string
	private static String escapeJson(String value) {
		if (value == null) {
			return null;
		}
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	public void resetPassword(AuthToken authToken) throws IOException, TokenException {
		HttpPut method = new HttpPut(SlmUrls.getResetPasswordEndpoint());
		setRequestAuthorization(method, authToken);

		ServiceResponse response = sendRequest(method);
		switch (response.getStatusCode()) {
		case 200:
			return;
		default:
			logApiError(response.getResponseBody());
			throw new TokenException("Unable to reset the password.");
		}
	}

	private UserProfile getUserProfileFromPkce(AuthToken token) throws InvalidUserProfileException {
		try {
			// Takes the middle dot-separated segment of the ID token, the payload in a JWT-style
			// token, and decodes it from Base64 into UTF-8 JSON text.
			String idTokenPayload = new String(Base64.decodeBase64(token.getIdToken().split("\\.")[1]), StandardCharsets.UTF_8);
			JSONObject object = new JSONObject(idTokenPayload);
			ServiceResponse response = DefaultLoginService.sendSLMSaaSPKCECheckRequest(token);
			JSONObject responseBodyJSONObject = new JSONObject(response.getResponseBody());
			if (responseBodyJSONObject.has(UUID_KEY)) {
				// The uuid from the check response is copied in as a string, so a numeric value
				// becomes text, and the merged JSON becomes the profile body.
				object.put(UUID_KEY, String.valueOf(responseBodyJSONObject.get(UUID_KEY)));
				return new UserProfile(object.toString(), false);
			} else {
				LOGGER.debug("UUID not found in the response body {} from {}", responseBodyJSONObject, SlmUrls.getCheckAuthTokenEndpoint());
			}
		} catch (Exception e) {
			LOGGER.debug("Unable to determine user", e);
		}
		throw new InvalidUserProfileException("An unexpected license server error occurred.\nPlease verify if the HTTP/HTTPS protocol in the license server address is correct.");
	}
}
