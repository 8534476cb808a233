package com.welvitro.ready.license.slm.tokens.auth;

import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.license.slm.tokens.TokenDispatcher;

import java.io.IOException;

public interface AuthTokenDispatcher extends TokenDispatcher<AuthToken, Boolean> {
    @Override
    void refreshToken(Boolean isExternalCheckNeeded) throws UnableToAuthorizeException, IOException;

    void scheduleAuthTokenRefresh();

    void cancelAuthTokenRefresh();
}
