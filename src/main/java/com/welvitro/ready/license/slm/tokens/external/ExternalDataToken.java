/*
 * Stores an auth token with its type, a host UUID, and a user's email, name and UUID as named
 * properties of a JSON-backed token. It reads and writes them through the inherited typed getters
 * and setters, keyed by the constants below.
 */
package com.welvitro.ready.license.slm.tokens.external;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedToken;
import com.welvitro.ready.license.slm.tokens.auth.AuthTokenType;

public class ExternalDataToken extends JsonBasedToken {

	private final static String AUTH_TOKEN_PROPERTY = "authToken";
	private final static String AUTH_TOKEN_TYPE_PROPERTY = "authTokenType";
	private final static String HOST_UUID_PROPERTY = "hostUUID";
	private final static String USER_EMAIL_PROPERTY = "userEmail";
	private final static String USER_NAME_PROPERTY = "userName";
	private final static String USER_UUID_PROPERTY = "userUUID";

	ExternalDataToken() {
	}

	/**
	 * Parses rawToken into the JSON properties and swallows any TokenException, so malformed or
	 * empty text gives a token whose getters return their defaults (empty strings, NONE) instead
	 * of failing.
	 */
	ExternalDataToken(String rawToken) {
		try {
			setJsonProperties(rawToken);
		} catch (TokenException e) {
			// do nothing
		}
	}

	/**
	 * Left empty, so read errors reported by the base class's JSON handling are ignored.
	 */
	@Override
	protected void onReadJsonDataError(TokenException e) {

	}

	public String getAuthToken() {
		return getString(AUTH_TOKEN_PROPERTY, "");
	}

	public void setAuthToken(String value) {
		setString(AUTH_TOKEN_PROPERTY, value);
	}

	/**
	 * Falls back to AuthTokenType.NONE when the property is absent, the same value the
	 * dispatcher's removeToken writes explicitly.
	 */
	public AuthTokenType getAuthTokenType() {
		return getEnum(AUTH_TOKEN_TYPE_PROPERTY, AuthTokenType.class, AuthTokenType.NONE);
	}

	public void setAuthTokenType(AuthTokenType value) {
		setEnum(AUTH_TOKEN_TYPE_PROPERTY, value);
	}

	public String getHostUUID() {
		return getString(HOST_UUID_PROPERTY, "");
	}

	public void setHostUUID(String value) {
		setString(HOST_UUID_PROPERTY, value);
	}

	public String getUserEmail() {
		return getString(USER_EMAIL_PROPERTY, "");
	}

	public void setUserEmail(String value) {
		setString(USER_EMAIL_PROPERTY, value);
	}

	public String getUserName() {
		return getString(USER_NAME_PROPERTY, "");
	}

	public void setUserName(String value) {
		setString(USER_NAME_PROPERTY, value);
	}

	public String getUserUUID() {
		return getString(USER_UUID_PROPERTY, "");
	}

	public void setUserUUID(String value) {
		setString(USER_UUID_PROPERTY, value);
	}
}
