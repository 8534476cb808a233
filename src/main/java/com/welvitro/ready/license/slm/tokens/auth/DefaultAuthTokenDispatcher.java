/*
 * Owns the current auth token and keeps it in step with its file copy, the user profile and the
 * shared external data. The public constructor loads the stored token and validates it, falls back
 * to the token in the shared external data when needed, and always loads the user profile.
 * Acquiring a token saves it under the storage write lock, schedules a refresh and pushes it to
 * the profile and external-data dispatchers; removing or releasing clears those and cancels the
 * scheduled refresh. A token is valid only with a fingerprint token, and when an external check is
 * requested it must also pass a server check, which may be retried once after a forced refresh.
 */
package com.welvitro.ready.license.slm.tokens.auth;

import com.auth0.jwt.JWT;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.welvitro.ready.license.slm.DefaultLoginService;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidUserProfileExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.license.slm.tokens.client.FingerprintToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataToken;
import com.welvitro.ready.license.slm.tokens.external.ExternalDataTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.user.UserProfileDispatcher;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAuthTokenDispatcher implements AuthTokenDispatcher {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private static final String DECODE_ERROR_MESSAGE = String.format("Unable to decode the token: %s", "Authorization");

    private final AuthTokenStorage authTokenStorage;
    private final ExternalDataTokenDispatcher externalDataTokenDispatcher;
    private final FingerprintTokenDispatcher fingerprintTokenDispatcher;
    private final UserProfileDispatcher userProfileDispatcher;
    /**
     * Maps a token to an HTTP status code, which `DefaultLoginService.check` turns into an
     * exception when the check fails.
     */
    private final Function<AuthToken, Integer> checkFn;
    private final Supplier<Optional<RefreshTokenService>> refreshTokenServiceSupplier;

    /**
     * Replaced by the refresh service through `updateTokenAfterRefresh` as well as by this class's
     * own methods.
     */
    protected AuthToken authToken;

    public DefaultAuthTokenDispatcher(FingerprintTokenDispatcher fingerprintTokenDispatcher,
                                      UserProfileDispatcher userProfileDispatcher,
                                      ExternalDataTokenDispatcher externalDataTokenDispatcher,
                                      Function<AuthToken, Integer> checkFn,
                                      Supplier<Optional<RefreshTokenService>> refreshTokenServiceSupplier
                                      )
     {
        // The package-private constructor runs first, so storage and the refresh service are in
        // place before `loadToken` reads and validates the stored token.
        this(fingerprintTokenDispatcher, userProfileDispatcher, externalDataTokenDispatcher, checkFn, refreshTokenServiceSupplier, new AuthTokenStorage());
        loadToken();

    }

    DefaultAuthTokenDispatcher(FingerprintTokenDispatcher fingerprintTokenDispatcher,
                               UserProfileDispatcher userProfileDispatcher,
                               ExternalDataTokenDispatcher externalDataTokenDispatcher,
                               Function<AuthToken, Integer> checkFn,
                               Supplier<Optional<RefreshTokenService>> refreshTokenServiceSupplier,
                               AuthTokenStorage authTokenStorage) {
        this.fingerprintTokenDispatcher = fingerprintTokenDispatcher;
        this.userProfileDispatcher = userProfileDispatcher;
        this.externalDataTokenDispatcher = externalDataTokenDispatcher;
        this.authTokenStorage = authTokenStorage;
        this.checkFn = checkFn;
        this.refreshTokenServiceSupplier = refreshTokenServiceSupplier;
        // The supplier is queried here and again at each later use. `init` hands this dispatcher
        // to the service so refreshed tokens come back through `updateTokenAfterRefresh`, even
        // though no token is loaded yet.
        this.refreshTokenServiceSupplier.get().ifPresent(refreshTokenService -> refreshTokenService.init(this));
    }

    private boolean createTokenFromExternalData(boolean isExternalCheckNeeded) {
        ExternalDataToken externalDataToken = externalDataTokenDispatcher.getToken();
        if (externalDataToken == null) {
            return false;
        }

        String token = externalDataToken.getAuthToken();
        AuthTokenType tokenType = externalDataToken.getAuthTokenType();
        // A blank token or a NONE type means the shared data holds no usable auth token.
        if (StringUtils.isBlank(token) || tokenType.equals(AuthTokenType.NONE)) {
            return false;
        }

        authToken = AuthToken.createToken(token, tokenType);
        // On failed validation the field is reset and any scheduled refresh cancelled, so no
        // rejected token lingers in memory.
        if (!isTokenValid(isExternalCheckNeeded)) {
            licenseLog.debug(String.format("The %s token in the shared data file is not valid.", "Authorization"));
            authToken = null;
            cancelAuthTokenRefresh();
            return false;
        }

        // This saves whatever the field holds now, which may be a token replaced by a forced
        // refresh during validation.
        if (authToken != null) {
            saveAuthToken();
        }

        boolean hasToken = authToken != null;
        if (hasToken) {
            licenseLog.debug(String.format("The %s token has been loaded from the shared data file.", "Authorization"));
        }

        return hasToken;
    }

    private void loadTokenAndUserProfile() {
        boolean isExternalCheckNeeded = false;
        try {
            // The read lock covers only loading and validating and is released before the
            // fallback, because the fallback's save takes the write lock.
            authTokenStorage.lock(false);
            try {
                authToken = authTokenStorage.load();
                // Proactive check for token expiration
                long exp = getTokenExpirationTimeInSeconds();
                // Example: an expiry 1000 seconds ahead needs no external check, while an
                // undecodable token gives 0 and always counts as expired, so it is checked with
                // the server.
                isExternalCheckNeeded = isExpiredWithBuffer(exp);

                if (isTokenValid(isExternalCheckNeeded)) {
                    // Returning early still runs the outer finally, so the user profile is loaded
                    // on every path.
                    return;
                }
            } finally {
                authTokenStorage.unlock();
            }
            // Reached when the stored token is missing, indeterminate, lacks a fingerprint or
            // fails the check; the fallback's result is ignored.
            createTokenFromExternalData(isExternalCheckNeeded);
        } finally {
            // The profile dispatcher is told to load only when no external check was needed.
            userProfileDispatcher.acquireToken(getUserProfileParams(isExternalCheckNeeded));
        }
    }
    private boolean isExpiredWithBuffer(long exp) {
        int refreshWindow = 300;
        // Example: with exp 10000 and now 9800, 9700 is less than 9800, so a token within 300
        // seconds of expiry is treated as expired.
        if (exp - refreshWindow < System.currentTimeMillis() / 1000) {
            return true;
        }
        return false;
    }

    private long getTokenExpirationTimeInSeconds() {
        if (this.authToken != null && !this.authToken.isIndeterminate()) {
            try {
                DecodedJWT decodedJWT = JWT.decode(this.authToken.getRawAccessToken());
                return decodedJWT.getExpiresAt().getTime() / 1000;
            } catch (JWTDecodeException e) {
                licenseLog.trace(DECODE_ERROR_MESSAGE, e);
            }
        }
        // Returns 0 for a null, indeterminate or undecodable token, which `isExpiredWithBuffer`
        // always reports as expired.
        return 0;
    }

    protected void loadToken() {
            loadTokenAndUserProfile();
    }

    protected void updateRelatedData() {
        // The profile is always re-acquired with an external check. The shared external data is
        // updated only when the token is null or not temporary, so temporary tokens never reach
        // it.
        userProfileDispatcher.acquireToken(getUserProfileParams(true));

        ExternalDataTokenDispatcher.Params params = new ExternalDataTokenDispatcher.Params();
        if (authToken == null || !authToken.isTemporary()) {
            params.setAuthToken(authToken);
            params.setUserProfile(userProfileDispatcher.getToken());
            params.setFingerprintToken(fingerprintTokenDispatcher.getToken());
            externalDataTokenDispatcher.refreshToken(params);
        }
    }

    private UserProfileDispatcher.Params getUserProfileParams(boolean isExternalCheckNeeded) {
        UserProfileDispatcher.Params params = new UserProfileDispatcher.Params();
        params.setAuthToken(authToken);
        params.setExternalDataToken(externalDataTokenDispatcher.getToken());
        params.setShouldLoadOnly(!isExternalCheckNeeded);
        return params;
    }

    private void saveAuthToken() {
        authTokenStorage.lock(true);
        try {
            authTokenStorage.save(authToken);
        } finally {
            authTokenStorage.unlock();
        }
    }

    public void acquireToken(Supplier<AuthToken> tokenSource, boolean isExternalCheckNeeded) throws UnableToAuthorizeException, IOException {
        authTokenStorage.lock(true);
        try {
            // The supplier runs under the write lock, and any exception, including one from
            // saving, becomes `UnableToAuthorizeException`. The finally block unlocks and updates
            // related data even on failure or when the supplier returns null.
            authToken = tokenSource.get();
            if (authToken != null) {
                authTokenStorage.save(authToken);
                scheduleAuthTokenRefresh();
            }
        } catch (Exception e) {
            throw new UnableToAuthorizeException(e.getMessage(), e);
        } finally {
            authTokenStorage.unlock();
            updateRelatedData();
        }
    }

    @Override
    public void acquireToken(Boolean isExternalCheckNeeded) {
        throw new IllegalStateException("This entry is not supported anymore");
    }

    @Override
    public void refreshToken(Boolean isExternalCheckNeeded) throws UnableToAuthorizeException, IOException {
        // Clears memory, file and dependent tokens, then calls the Boolean `acquireToken`
        // overload, which throws `IllegalStateException`.
        removeToken();
        acquireToken(isExternalCheckNeeded);
    }

    @Override
    public void releaseToken() {
        // Clears memory and the dependent dispatchers but leaves the token file in place, unlike
        // `removeToken`.
        authToken = null;
        userProfileDispatcher.releaseToken();
        externalDataTokenDispatcher.releaseToken();
        cancelAuthTokenRefresh();
    }

    @Override
    public void removeToken() {
        // The field is cleared first, then the file is deleted under the write lock, and only then
        // are the dependent tokens removed.
        authToken = null;
        authTokenStorage.lock(true);
        try {
            authTokenStorage.remove();
        } finally {
            authTokenStorage.unlock();
        }

        userProfileDispatcher.removeToken();
        externalDataTokenDispatcher.removeToken();
        cancelAuthTokenRefresh();
    }

    @Override
    public AuthToken getToken() {
        return authToken;
    }

    @Override
    public boolean isTokenValid(boolean isExternalCheckNeeded) {
        // A null or indeterminate token is invalid, and a missing fingerprint token makes any
        // token invalid even when no external check is requested.
        if(authToken != null && !authToken.isIndeterminate()) {
            FingerprintToken fingerprintToken = fingerprintTokenDispatcher.getToken();
            if (fingerprintToken == null) {
                return false;
            }
            if(isExternalCheckNeeded) {
                try{
                    // An invalid token or profile leads to one refresh-and-recheck attempt; any
                    // other exception, such as an I/O failure, is logged and the token is still
                    // treated as valid.
                    checkAuthToken(authToken);
                } catch (InvalidAuthTokenException | InvalidUserProfileExceptionUnchecked e) {
                    licenseLog.debug("The authorization token is invalid. Trying to use refresh token.", e);
                    String refreshToken = authToken.getRefreshToken();
                    if(StringUtils.isBlank(refreshToken)) {
                        return false;
                    }

                    // A forced refresh replaces the field through `updateTokenAfterRefresh`, so
                    // the recheck below tests the new token.
                    refreshTokenServiceSupplier.get().ifPresent(service -> service.forceRefreshToken(refreshToken));

                    try {
                        checkAuthToken(authToken);
                    } catch (Exception ex) {
                        licenseLog.debug("Exception while checking the refreshed authorization token.", ex);
                        return false;
                    }
                } catch (Exception e) {
                    licenseLog.error("Exception while checking the authorization token.", e);
                    return true;
                }
            }
            return true;
        }
        return false;
    }

    private void checkAuthToken(AuthToken authToken) throws InvalidAuthTokenException, IOException{
        new DefaultLoginService().check(checkFn.apply(authToken));
    }


    @Override
    public boolean hasStoredToken() {
        // A stored token counts as present if the token file exists or the external-data
        // dispatcher has one stored.
        if(!authTokenStorage.isExists()) {
            return externalDataTokenDispatcher.hasStoredToken();
        }

        return true;
    }

    @Override
    public void scheduleAuthTokenRefresh() {
        if (refreshTokenServiceSupplier != null) {
            refreshTokenServiceSupplier.get().ifPresent(service -> service.scheduleTokenRefresh(authToken));
        }

    }

    public void updateTokenAfterRefresh(AuthToken newToken) {
        // Called by the refresh service after a renewal. It only saves under the write lock;
        // rescheduling is left to the service, and related data is not updated.
        authToken = newToken;
        saveAuthToken();
    }

    @Override
    public void cancelAuthTokenRefresh() {
        if(refreshTokenServiceSupplier != null) {
            refreshTokenServiceSupplier.get().ifPresent(RefreshTokenService::cancelAndRemoveScheduledRefreshTask);
        }
    }

}
