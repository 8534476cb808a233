/*
 * Persists the auth token in a file through the base file storage. A failed load becomes an
 * indeterminate token carrying the error text, and stored text that cannot be parsed becomes null.
 */
package com.welvitro.ready.license.slm.tokens.auth;

import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.storage.FileBasedTokenStorage;

public class AuthTokenStorage extends FileBasedTokenStorage<AuthToken, Object> {

    /**
     * Lowercased, so the file name becomes "authorization.dat".
     */
    private static final String TOKEN_FILE_NAME = "Authorization".toLowerCase();

    @Override
    protected AuthToken onLoadFail(Exception e) {
        String error = String.format("An error occurred while processing the authorization token.\n%s", e.getMessage());
        // Returning an indeterminate token instead of null lets the dispatcher see that a load
        // failed; `isTokenValid` then reports it as invalid.
        return AuthToken.createIndeterminateToken(error);
    }

    @Override
    protected AuthToken stringToToken(String tokenString, Object ignore) {
        try {
            return AuthToken.createToken(tokenString);

        } catch (TokenException e) {
            licenseLog.debug(String.format("Unable to create the %s token from the stored data. Error: %s", "Authorization", e.getMessage()));
            // Parse errors are only logged, and null is returned so the caller sees no token.
            return null;
        }
    }

    @Override
    protected String getTokenFileName() {
        return TOKEN_FILE_NAME + ".dat";
    }
}
