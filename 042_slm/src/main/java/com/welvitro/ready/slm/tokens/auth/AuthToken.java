/*
 * Holds an authorization token as a JSON property map, filled either from JSON text or from a raw
 * token string with an AuthTokenType. Callers read the header value, the raw access token, the
 * refresh token, the expiry and the type. A fixed marker token value marks an indeterminate token,
 * which carries an error message instead of a usable token.
 */
package com.welvitro.ready.slm.tokens.auth;

import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.JsonBasedToken;

/**
 * Represents authorization token.
 */
public class AuthToken extends JsonBasedToken {

    private static final String TOKEN = "token";
    private static final String TYPE = "type";
    private static final String TOKEN_TYPE = "token_type";
    private static final String USERNAME = "username";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String ID_TOKEN = "id_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String EXPIRES_IN = "expires_in";

    /**
     * Fixed at construction; the dispatcher skips writing temporary tokens to the shared data
     * file.
     */
    private final boolean temporary;

    private String indeterminateStateError;

    /**
     * Fills the properties from the text through setJsonProperties, which can raise
     * TokenException.
     */
    private AuthToken(String authToken, boolean temporary) throws TokenException {
        setJsonProperties(authToken);
        this.temporary = temporary;
    }

    /**
     * Drops any previous properties, then stores the raw string under token and the type under
     * type.
     */
    private AuthToken(String authToken, AuthTokenType tokenType, boolean temporary) {
        clearJsonProperties();
        setString(TOKEN, authToken);
        setEnum(TYPE, tokenType);
        this.temporary = temporary;
    }

    public static AuthToken createToken(String authToken) throws TokenException {
        return new AuthToken(authToken, false);
    }

    public static AuthToken createToken(String authToken, AuthTokenType tokenType) {
        return new AuthToken(authToken, tokenType, false);
    }

    public static AuthToken createTemporaryToken(String authToken) throws TokenException {
        return new AuthToken(authToken, true);
    }

    static AuthToken createAccessKeyToken(String authToken) {
        return new AuthToken(authToken, AuthTokenType.API, true);
    }

    public static AuthToken createIndeterminateToken(String error) {
        // isIndeterminate compares against this same marker, so the dispatcher never accepts such
        // a token as valid.
        AuthToken result = new AuthToken("{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}", AuthTokenType.NONE, false);
        result.indeterminateStateError = error;
        return result;
    }

    @Override
    public boolean isIndeterminate() {
        return "{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}".equals(getToken());
    }

    @Override
    public boolean isTemporary() {
        return temporary;
    }

    /**
     * A non-empty token property wins as is; otherwise access_token gets a Bearer prefix, so
     * {"access_token":"abc"} yields "Bearer abc", and with neither present the result is empty.
     */
    public String getToken() {
        String token = getString(TOKEN, "");
        if (token.isEmpty()) {
            String accessToken = getString(ACCESS_TOKEN, "");
            token = accessToken.isEmpty() ? "" : "Bearer " + accessToken;
        }
        return token;

    }

    /**
     * Same lookup as getToken without the prefix: the example above yields "abc".
     */
    public String getRawAccessToken() {
        String token = getString(TOKEN, "");
        if (token.isEmpty()) {
            String accessToken = getString(ACCESS_TOKEN, "");
            token = accessToken.isEmpty() ? "" : accessToken;
        }
        return token;
    }

    public String getIdToken() {
        return getString(ID_TOKEN, "");
    }

    public String getRefreshToken() {
        return getString(REFRESH_TOKEN, "");
    }

    public void setRefreshTokenProperty(String refreshToken) {
        setString(REFRESH_TOKEN, refreshToken);
    }

    /**
     * A missing expires_in gives "0"; the dispatcher parses this string back to an int when
     * scheduling a refresh.
     */
    public String getExpiresIn() {
        return String.valueOf(getInt(EXPIRES_IN, 0));
    }

    public String getUsername() {
        return getString(USERNAME, "");
    }

    /**
     * Reads type first and falls back to token_type when type is missing or NONE.
     */
    public AuthTokenType getType() {
        AuthTokenType type = getEnum(TYPE, AuthTokenType.class, AuthTokenType.NONE);
        return type == AuthTokenType.NONE ? getEnum(TOKEN_TYPE, AuthTokenType.class, AuthTokenType.NONE) : type;
    }

    public String getIndeterminateStateError() {
        return indeterminateStateError;
    }
}
