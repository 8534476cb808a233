package com.welvitro.ready.license.slm.tokens;

/**
 * Acquires, refreshes, keeps and drops one kind of token.
 *
 * @param <T> the token
 * @param <P> the parameters of acquire and refresh
 */
public interface TokenDispatcher<T, P> {
    void acquireToken(P params) throws Exception;

    void refreshToken(P params) throws Exception;

    void releaseToken() throws Exception;

    void removeToken();

    T getToken();

    boolean isTokenValid(boolean isExternalCheckNeeded);

    boolean hasStoredToken();
}
