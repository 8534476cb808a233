/*
 * Renews the auth token from its refresh token, either at once or through a task scheduled shortly
 * before expiry, and hands each new token to the dispatcher registered in `init`. A single pending
 * task is tracked in `currentScheduledTask`. A successful renewal clears that reference, and the
 * task then schedules the next renewal from the new token's `expires_in`. `init` must run before
 * any renewal, because the consumer is null until then.
 */
package com.welvitro.ready.license.slm.tokens.auth;

import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.util.SchedulerFactory;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmSaasRefreshTokenService implements RefreshTokenService {

    private final Logger logger = LoggerFactory.getLogger(SlmSaasRefreshTokenService.class);

    private static final int EXPIRY_THRESHOLD = 300;
    private static final int MINIMUM_DELAY = 1;
    private Consumer<AuthToken> authTokenConsumer;
    private final BrowserLoginService browserLoginService;
    /**
     * Null means no task is tracked; `scheduleTokenRefresh` does nothing while it is set.
     */
    private ScheduledFuture<Void> currentScheduledTask = null;

    public SlmSaasRefreshTokenService(BrowserLoginService browserLoginService) {
        this.browserLoginService = browserLoginService;
    }

    @Override
    public void init(DefaultAuthTokenDispatcher defaultAuthTokenDispatcher){
        this.authTokenConsumer = defaultAuthTokenDispatcher::updateTokenAfterRefresh;
    }

    @Override
    public void forceRefreshToken(String refreshToken) {
        try {
            getNewAuthTokenFromRefreshToken(refreshToken);
        } catch (IOException | TokenException e) {
            logger.error("Error refreshing token", e);
        }
    }

    @Override
    public void scheduleTokenRefresh(AuthToken authToken) {
        // Without a refresh token nothing can be renewed, so nothing is scheduled.
        if(authToken == null || StringUtils.isBlank(authToken.getRefreshToken())) {
           return;
        }
        if (currentScheduledTask == null) {
            // Example: `expires_in` 3600 schedules the task after 3300 seconds; a missing
            // `expires_in` parses as 0 and gives the minimum delay of 1 second.
            currentScheduledTask = SchedulerFactory.scheduleTask(getRefreshTask(authToken.getRefreshToken()), 
                getDelay(Integer.parseInt(authToken.getExpiresIn())), TimeUnit.SECONDS);
        } 
    }

    private Callable<Void> getRefreshTask(String refreshToken) {
        return () -> {
            try {
                AuthToken newAuthToken = getNewAuthTokenFromRefreshToken(refreshToken);
                if (newAuthToken != null) {
                    // Rescheduling works here because a successful renewal has already set
                    // `currentScheduledTask` back to null.
                    scheduleTokenRefresh(newAuthToken);
                }
            } catch (IOException | TokenException e) {
                logger.error("Error refreshing token", e);
            }
            return null; 
        };
    }
    @Override
    public void cancelAndRemoveScheduledRefreshTask() {
        if(currentScheduledTask != null) {
            // Passing true interrupts the task if it is already running.
            currentScheduledTask.cancel(true);
            currentScheduledTask = null;  
            logger.debug("Scheduled token refresh task has been cancelled");
        }
    }

    /**
     * Example: `expires_in` 200 gives max(-100, 1), which is 1 second.
     */
    private int getDelay(int expiresIn) {
        //if the API response has an expires_in value lower than the Expiry threshold, we'll end up with a -ve value
        //so max of MINIMUM_DELAY and computed value is used to avoid negative expiry.
        return Math
            .max(expiresIn - EXPIRY_THRESHOLD, MINIMUM_DELAY);    
    }

    private AuthToken getNewAuthTokenFromRefreshToken(String refreshToken) throws IOException, TokenException {
        // A blank response returns null and leaves the current token and scheduled task unchanged.
        String refreshedAccessToken = browserLoginService.getAccessTokenFromRefreshToken(refreshToken);

        if (StringUtils.isNotBlank(refreshedAccessToken)) {
            AuthToken newAuthToken = AuthToken.createToken(refreshedAccessToken);

            if (StringUtils.isBlank(newAuthToken.getRefreshToken())) {
                // The previous refresh token is kept when the response carries none, so later
                // renewals can continue.
                newAuthToken.setRefreshTokenProperty(refreshToken);
            }
            // The dispatcher stores and saves the new token before the task reference is cleared.
            authTokenConsumer.accept(newAuthToken);
            currentScheduledTask = null;
            logger.debug("Auth token refresh process completed");
            return newAuthToken;
        }
        return null;
    }

}
