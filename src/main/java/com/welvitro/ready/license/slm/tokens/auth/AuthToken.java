/*
 * Holds an auth token as JSON properties, created in one of three ways: parsed from raw JSON,
 * built from a bare token string plus a type, or made as an indeterminate placeholder that carries
 * a load error. The temporary flag is fixed at creation and is not part of the JSON. The getters
 * accept two shapes, one with `token` and `type` and one with `access_token` and `token_type`, and
 * fall back from the first to the second.
 */
package com.welvitro.ready.license.slm.tokens.auth;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.JsonBasedToken;

public class AuthToken extends JsonBasedToken {
    private static final String TOKEN_PROPERTY = "token";
    private static final String TYPE_PROPERTY = "type";
    private static final String TOKEN_TYPE_PROPERTY = "token_type";
    private static final String USERNAME_PROPERTY = "username";
    private static final String ACCESS_TOKEN_PROPERTY = "access_token";
    private static final String ID_TOKEN_PROPERTY = "id_token";
    private static final String REFRESH_TOKEN_PROPERTY = "refresh_token";
    private static final String EXPIRES_IN_PROPERTY = "expires_in";

    private final boolean isTemporary;
    /**
     * Set only by `createIndeterminateToken`; null for every other token.
     */
    private String indeterminateStateError;

    private AuthToken(String rawTokenData, boolean isTemporary) throws TokenException {
        setJsonProperties(rawTokenData);
        this.isTemporary = isTemporary;
    }

    private AuthToken(String token, AuthTokenType tokenType, boolean isTemporary) {
        // Clearing first leaves `token` and `type` as the only properties of a token built this
        // way.
        clearJsonProperties();
        setString(TOKEN_PROPERTY, token);
        setEnum(TYPE_PROPERTY, tokenType);
        this.isTemporary = isTemporary;
    }

    public static AuthToken createToken(String rawTokenData) throws TokenException {
        return new AuthToken(rawTokenData, false);
    }

    public static AuthToken createToken(String token, AuthTokenType tokenType) {
        return new AuthToken(token, tokenType, false);
    }

    public static AuthToken createTemporaryToken(String rawTokenData) throws TokenException {
        return new AuthToken(rawTokenData, true);
    }

    public static AuthToken createTemporaryTokenFromAccessKey(String accessKey) {
        return new AuthToken(accessKey, AuthTokenType.API, true);
    }

    public static AuthToken createIndeterminateToken(String indeterminateStateError) {
        // A fixed marker is stored as the token value. `isIndeterminate` recognises it by
        // comparing against `getToken`, so any token whose `token` property holds this value
        // counts as indeterminate.
        AuthToken result = new AuthToken("{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}", AuthTokenType.NONE, false);
        result.indeterminateStateError = indeterminateStateError;

        return result;
    }

    @Override
    public boolean isIndeterminate() {
        return "{14B29D7A-0354-4BF4-A2B8-DF0F25F56744}".equals(getToken());
    }

    @Override
    public boolean isTemporary() {
        return isTemporary;
    }

    public String getToken() {
        // Example: JSON with `access_token` "abc" and no `token` yields "Bearer abc"; if both are
        // missing or empty the result is "".
        String token = getString(TOKEN_PROPERTY, "");
        if (token.isEmpty()) {
            String accessToken = getString(ACCESS_TOKEN_PROPERTY, "");
            return accessToken.isEmpty() ? "" : "Bearer " + accessToken;
        }
        return token;
    }

    /**
     * Uses the same fallback as `getToken` but without the Bearer prefix, giving the bare value
     * that the dispatcher decodes as a JWT.
     */
    public String getRawAccessToken() {
        String token = getString(TOKEN_PROPERTY, "");
        if (token.isEmpty()) {
            String accessToken = getString(ACCESS_TOKEN_PROPERTY, "");
            return accessToken.isEmpty() ? "" : accessToken;
        }
        return token;
    }

    public String getIdToken() {
        return getString(ID_TOKEN_PROPERTY, "");
    }

    public String getRefreshToken() {
        return getString(REFRESH_TOKEN_PROPERTY, "");
    }

    public void setRefreshTokenProperty(String refreshToken) {
        setString(REFRESH_TOKEN_PROPERTY, refreshToken);
    }

    public String getExpiresIn() {
        // A missing `expires_in` yields "0"; callers parse the string back into an int.
        return String.valueOf(getInt(EXPIRES_IN_PROPERTY, 0));
    }

    public String getUsername() {
        return getString(USERNAME_PROPERTY, "");
    }

    public AuthTokenType getType() {
        // `type` wins; `token_type` is consulted only when `type` is absent or NONE, so NONE comes
        // back only when neither property gives another value.
        AuthTokenType tokenType = getEnum(TYPE_PROPERTY, AuthTokenType.class, AuthTokenType.NONE);
        if (tokenType == AuthTokenType.NONE) {
            return getEnum(TOKEN_TYPE_PROPERTY, AuthTokenType.class, AuthTokenType.NONE);
        }

        return tokenType;
    }

    public String getIndeterminateStateError() {
        return indeterminateStateError;
    }
}
