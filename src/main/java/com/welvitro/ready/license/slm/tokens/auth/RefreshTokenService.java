package com.welvitro.ready.license.slm.tokens.auth;

/**
 * Renews the auth token from its refresh token before it expires.
 */
public interface RefreshTokenService {
    void init(DefaultAuthTokenDispatcher defaultAuthTokenDispatcher);

    void forceRefreshToken(String refreshToken);

    void scheduleTokenRefresh(AuthToken authToken);

    void cancelAndRemoveScheduledRefreshTask();
}
