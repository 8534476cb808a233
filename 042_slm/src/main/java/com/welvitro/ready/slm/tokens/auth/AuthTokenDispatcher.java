/*
 * Contract for obtaining, refreshing and dropping the authorization token, with the verification
 * flag passed as the Boolean parameter, plus two ways of starting a trial and control over a
 * scheduled token refresh.
 */
package com.welvitro.ready.slm.tokens.auth;

import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.slm.exceptions.UnknownProductException;
import com.welvitro.ready.slm.exceptions.UserExistsException;
import com.welvitro.ready.slm.tokens.TokenDispatcher;

import java.io.IOException;

public interface AuthTokenDispatcher extends TokenDispatcher<AuthToken, Boolean> {
    @Override
    void acquireToken(Boolean verify) throws UnableToAuthorizeException, IOException;

    @Override
    void refreshToken(Boolean isFirstRefresh) throws UnableToAuthorizeException, IOException;

    @Override
    void releaseToken();

    /**
     * Starts a trial for a numeric product id; the other overload takes a download id and reports
     * trial-specific failures.
     */
    void acquireTrialToken(int productId) throws UnableToAuthorizeException, IOException;

    void acquireTrialToken(String downloadId) throws UnableStartTrialException, UnknownProductException,
            UserExistsException, LicenseActivatedAlreadyException, IOException;

    void scheduleAuthTokenRefresh();

    /**
     * Cancels the scheduled auth token refresh.
     */
    void cancelAuthTokenRefresh();
}
