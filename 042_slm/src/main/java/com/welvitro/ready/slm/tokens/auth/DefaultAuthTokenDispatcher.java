/*
 * Manages the license-server authorization token: it takes a token from command-line options,
 * local AuthTokenStorage, the shared data file, an interactive or UI login, or a trial, keeps it
 * in currentToken and persists it. Tokens from storage, the shared file, the command line and the
 * prompt are checked by isTokenValid, which also requires a fingerprint token and, when asked,
 * checks the token at the server with a forced-refresh fallback. Saves run under
 * storage.lock(true), loads under lock(false). After most acquisitions the user profile and
 * external data dispatchers are updated from currentToken, and RefreshTokenService schedules or
 * cancels a refresh.
 */
package com.welvitro.ready.slm.tokens.auth;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.TemporaryAccessParams;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.slm.SlmConsts;
import com.welvitro.ready.slm.SlmUrls;
import com.welvitro.ready.slm.exceptions.AccessForEveryoneDisabledException;
import com.welvitro.ready.slm.exceptions.InvalidAuthTokenException;
import com.welvitro.ready.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.slm.exceptions.UnableToAuthorizeException;
import com.welvitro.ready.slm.exceptions.UnknownProductException;
import com.welvitro.ready.slm.exceptions.UserExistsException;
import com.welvitro.ready.slm.services.ClientCredentialsTokenService;
import com.welvitro.ready.slm.services.DefaultTrialLicenseService;
import com.welvitro.ready.slm.services.LoginService;
import com.welvitro.ready.slm.services.LoginServiceFactory;
import com.welvitro.ready.slm.services.RefreshTokenService;
import com.welvitro.ready.slm.services.TrialLicenseService;
import com.welvitro.ready.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.slm.tokens.external.ExternalDataToken;
import com.welvitro.ready.slm.tokens.external.ExternalDataTokenDispatcher;
import com.welvitro.ready.slm.tokens.user.UserProfileDispatcher;

import java.io.Console;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultAuthTokenDispatcher implements AuthTokenDispatcher {
    private static final Logger LOG = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final AuthTokenStorage storage;
    private final ExternalDataTokenDispatcher externalTokenDispatcher;
    private final LoginService loginService;
    private final TrialLicenseService trialLicenseService;
    private final FingerprintTokenDispatcher fingerprintTokenDispatcher;
    private final UserProfileDispatcher userProfileDispatcher;
    private final ClientCredentialsTokenService clientCredentialsTokenService;

    /**
     * The token in use, null when none is loaded; every acquisition path writes it and
     * isTokenValid reads it.
     */
    private AuthToken currentToken;
    /**
     * Assigned only after loadInitialToken in the constructor, so it is null while the initial
     * load runs.
     */
    private RefreshTokenService refreshTokenService;

    public DefaultAuthTokenDispatcher(FingerprintTokenDispatcher fingerprintTokenDispatcher, UserProfileDispatcher userProfileDispatcher,
                                      ExternalDataTokenDispatcher externalTokenDispatcher) {
        this.fingerprintTokenDispatcher = fingerprintTokenDispatcher;
        this.userProfileDispatcher = userProfileDispatcher;
        this.externalTokenDispatcher = externalTokenDispatcher;
        storage = new AuthTokenStorage();
        trialLicenseService = new DefaultTrialLicenseService();
        loginService = LoginServiceFactory.getLoginService();
        clientCredentialsTokenService = LoginServiceFactory.getClientCredentialsTokenService();

        // Loading precedes initRefreshService; the initial load passes verify=false, so
        // isTokenValid does not reach the refresh service yet.
        loadInitialToken();
        initRefreshService();
    }

    /**
     * Load Auth token from shared data file.
     *
     * @param verify True to verify the token at the server.
     * @return true if a valid token has been loaded
     */
    private boolean loadTokenFromSharedDataFile(boolean verify) {
        ExternalDataToken sharedDataToken = externalTokenDispatcher.getToken();
        if (sharedDataToken == null) {
            return false;
        }
        String authToken = sharedDataToken.getAuthToken();
        AuthTokenType tokenType = sharedDataToken.getAuthTokenType();
        // A blank token or a NONE type means the shared file holds no usable authorization.
        if (StringUtils.isNullOrEmpty(authToken) || tokenType.equals(AuthTokenType.NONE)) {
            return false;
        }

        currentToken = AuthToken.createToken(authToken, tokenType);
        // On failure the token is dropped and any scheduled refresh cancelled; on success it is
        // copied into local storage so the next load finds it there.
        if (!isTokenValid(verify)) {
            // invalid shared data token
            LOG.debug(String.format("The %s token in the shared data file is not valid.", "Authorization"));
            currentToken = null;
            cancelAuthTokenRefresh();

        } else if (currentToken != null) {
            saveToken();
        }
        boolean tokenLoaded = currentToken != null;
        if (tokenLoaded) {
            LOG.debug(String.format("The %s token has been loaded from the shared data file.", "Authorization"));
        }

        return tokenLoaded;
    }

    /**
     * @param verify True to verify the token at the server.
     */
    private boolean loadStoredToken(boolean verify) {
        try {
            // Read lock while loading; every save in this class uses lock(true).
            storage.lock(false);
            try {
                currentToken = storage.load();
                if (isTokenValid(verify)) {
                    return true;
                }
            } finally {
                storage.unlock();
            }

            // This fallback runs after unlock and may call saveToken, which takes its own write
            // lock.
            return loadTokenFromSharedDataFile(verify);

        } finally {
            // Runs whatever the outcome, so the user profile dispatcher gets the final
            // currentToken, possibly null, in load-only mode when verify is false.
            userProfileDispatcher.acquireToken(createUserProfileParams(verify));
        }
    }

    private void loadInitialToken() {
        // With temporary access options, stored tokens are ignored; acquireToken tries the command
        // line first.
        if (isTemporaryAccessSpecified()) {
            return;
        }
        loadStoredToken(false);
    }

    private void updateExternalData() {
        // The profile is refreshed with server verification before the shared file is written, so
        // the file gets the updated profile.
        userProfileDispatcher.acquireToken(createUserProfileParams(true));

        ExternalDataTokenDispatcher.Params params = new ExternalDataTokenDispatcher.Params();
        // Temporary tokens, such as the access-key and client-credential ones, are not written to
        // the shared file; a null currentToken is still passed on.
        if (currentToken != null && currentToken.isTemporary()) {
            //don't save temporary tokens
            return;
        }

        params.setAuthToken(currentToken);
        params.setUserProfile(userProfileDispatcher.getToken());
        params.setFingerprintToken(fingerprintTokenDispatcher.getToken());

        externalTokenDispatcher.refreshToken(params);
    }

    private boolean isTemporaryAccessSpecified() {
        return LicenseBootstrap.getTemporaryAccessParams().isSpecified();
    }

    /**
     * Acquires token using one of authorization options from the command line.
     * 1. access key - acquires token for it.
     * 2. client_id and client_secret - acquires token for client credentials.
     * 3. username and password - acquires token for provided user credentials.
     *
     * @return true if authorization succeeded
     * @throws IOException
     */
    private boolean acquireTokenFromCommandLine() throws IOException {
        // Only one option is tried, in this priority: access key, client credentials, then user
        // credentials or access-for-everyone.
        TemporaryAccessParams temporaryAccessParams = LicenseBootstrap.getTemporaryAccessParams();
        if (temporaryAccessParams.hasAccessKey()) {
            String accessKey = temporaryAccessParams.getAccessKey();
            // A blank access key returns false without an attempt and without falling through to
            // the other options.
            if (StringUtils.hasContent(accessKey)) {
                currentToken = AuthToken.createAccessKeyToken(accessKey);
                if (isTokenValid(true)) {
                    LOG.info("Connected to the SmartBear license server by using the access key specified in the command line.");
                    return true;
                } else {
                    LOG.error("Unable to get a license by using the access key specified in the command line.");
                    temporaryAccessParams.clearAccessKey();
                }
            }
        } else if (temporaryAccessParams.hasClientCredentials()) {
            return acquireTokenFromClientCredentials(temporaryAccessParams);
        } else if (temporaryAccessParams.hasCredentials() || LicenseBootstrap.isAccessForEveryoneEnabledFromCLI()) {
            String username = temporaryAccessParams.getUserLogin();
            String password = temporaryAccessParams.getUserPassword();
            try {
                // Unlike the access-key and client-credential branches, a failed login here leaves
                // the params unchanged.
                currentToken = loginService.loginWithTemporaryAccess(username, password);
                if (isTokenValid(true)) {
                    LOG.info("Connected to the SmartBear license server by using credentials specified in the command line. ");
                    return true;
                } else {
                    LOG.error("Unable to get a license by using credentials specified in the command line.");
                }
            } catch (TokenException | InvalidCredentialsException | AccessForEveryoneDisabledException e) {
                LOG.error(String.format("%s\n%s", "Unable to get a license by using credentials specified in the command line.", e.getMessage()));
            }
        }
        return false;
    }

    private boolean acquireTokenFromClientCredentials(TemporaryAccessParams temporaryAccessParams) throws IOException {
        try {
            currentToken = AuthToken.createTemporaryToken(clientCredentialsTokenService.getAccessTokenFromClientCredentials(
                    temporaryAccessParams.getClientId(), temporaryAccessParams.getClientSecret()));
            // Checked with verify=false: the token was just issued by the client credentials
            // service, so only its presence and the fingerprint are required.
            if (isTokenValid(false)) {
                LOG.info("Connected to the SmartBear license server by using the client id and client secret specified in the command line.");
                return true;
            } else {
                LOG.error("Unable to get a license by using the client id and client secret specified in the command line.");
                temporaryAccessParams.clearClientCredentials();
            }
        } catch (TokenException e) {
            LOG.error(String.format("%s\n%s", "Unable to get a license by using the client id and client secret specified in the command line.", e.getMessage()));
        }
        return false;
    }

    private UserProfileDispatcher.Params createUserProfileParams(boolean verify) {
        UserProfileDispatcher.Params params = new UserProfileDispatcher.Params();
        params.setAuthToken(currentToken);
        params.setExternalDataToken(externalTokenDispatcher.getToken());
        // verify=false puts the user profile dispatcher into load-only mode.
        params.setShouldLoadOnly(!verify);

        return params;
    }

    private void promptForLogin() throws IOException {
        // Under JUnit nothing is prompted and currentToken stays as it was.
        if (LicenseUtil.isUnderJUnit()) {
            return;
        }

        boolean isLoggedIn = false;

        TemporaryAccessParams temporaryAccessParams = LicenseBootstrap.getTemporaryAccessParams();
        // Loops until a login succeeds or an empty email is entered; each failure is logged and
        // the user is asked again.
        while (!isLoggedIn) {
            String username = CommandLineUtils.readLine("Logging in.\nEnter the email of your SmartBear or SwaggerHub account or leave it empty if you want to skip the check:");
            if (StringUtils.isNullOrEmpty(username)) {
                break;
            }
            String password;
            // System.console() is null when input is redirected, and then the password is read as
            // a plain line.
            Console console = System.console();
            if (console != null) {
                char[] passwordArray = console.readPassword("Enter the password:");
                password = String.valueOf(passwordArray);
            } else {
                // no console available
                password = CommandLineUtils.readLine("Enter the password:");
            }


            // With temporary access options present, the typed values are stored in those params
            // and validated through acquireTokenFromCommandLine.
            if (temporaryAccessParams.isSpecified()) {
                temporaryAccessParams.setUserLogin(username);
                temporaryAccessParams.setUserPassword(password);
                isLoggedIn = acquireTokenFromCommandLine();
            } else {
                try {
                    currentToken = loginService.login(username, password);
                } catch (TokenException | InvalidCredentialsException | AccessForEveryoneDisabledException e) {
                    LOG.error(String.format("%s\n%s", "Unable to get a license by using credentials specified in the command line.", e.getMessage()));
                    // Re-prompts; without it the validation below would run on the previous
                    // currentToken.
                    continue;
                }
                if (isTokenValid(true)) {
                    LOG.info("Connected to the SmartBear license server by using credentials specified in the command line. ");
                    break;
                } else {
                    LOG.error("Unable to get a license by using credentials specified in the command line.");
                }
            }
        }
    }

    private void initRefreshService() {
        // Builds a browser login service from the SaaS PKCE endpoint, redirect URI, client id and
        // audience, and hands it with this dispatcher to RefreshTokenService.
        BrowserLoginService browserLoginService = new BrowserLoginService(BrowserLoginModelFactory.getLicenseSaaSBrowserLoginModel(
                SlmUrls.getSaasPkcePortalEndpoint(), SlmUrls.getSaasPkceRedirectUri(),
                SlmUrls.getSaasPkceClientId(), SlmUrls.getSaasPkceAudience()));
        refreshTokenService = new RefreshTokenService(browserLoginService, this);
    }

    private void saveToken() {
        storage.lock(true);
        try {
            storage.save(currentToken);
        } finally {
            storage.unlock();
        }
    }

    @Override
    public void acquireToken(Boolean verify) throws UnableToAuthorizeException, IOException {
        // Command-line options win; the stored or shared token is tried only when no temporary
        // access is specified.
        if (acquireTokenFromCommandLine() || (!isTemporaryAccessSpecified() && loadStoredToken(verify))) {
            return;
        }

        // The write lock spans the login and the save, so the new token is written under the same
        // lock.
        storage.lock(true);

        try {
            // Console runs prompt on stdin; otherwise the login service logs in itself, and the
            // null check below covers a login that yields no token.
            if (RuntimeEnvironment.isCommandLine()) {
                promptForLogin();
            } else {
                currentToken = loginService.login();
            }
            if (currentToken != null) {
                storage.save(currentToken);
                // Only a newly logged-in token gets a refresh scheduled here; tokens loaded from
                // storage return earlier without one.
                scheduleAuthTokenRefresh();
            }
        } catch (TokenException e) {
            throw new UnableToAuthorizeException(e.getMessage(), e);
        } finally {
            storage.unlock();
            // Runs even on failure, so profile and shared data reflect the outcome, including a
            // null token.
            updateExternalData();
        }
    }

    @Override
    public void refreshToken(Boolean firstRefresh) throws UnableToAuthorizeException, IOException {
        // The stored token is removed first, so acquireToken cannot reload it from local storage;
        // firstRefresh becomes the verify flag.
        removeToken();
        acquireToken(firstRefresh);
    }

    @Override
    public void releaseToken() {
        // Clears only in-memory state and dependents, leaving the local storage file in place,
        // unlike removeToken.
        currentToken = null;

        userProfileDispatcher.releaseToken();
        externalTokenDispatcher.releaseToken();
        cancelAuthTokenRefresh();
    }

    @Override
    public void removeToken() {
        currentToken = null;

        storage.lock(true);
        try {
            // Deletes the local file under the write lock, then has the profile and external
            // dispatchers remove theirs and cancels the refresh.
            storage.remove();
        } finally {
            storage.unlock();
        }

        userProfileDispatcher.removeToken();
        externalTokenDispatcher.removeToken();
        cancelAuthTokenRefresh();
    }

    @Override
    public AuthToken getToken() {
        return currentToken;
    }

    @Override
    public boolean isTokenValid(boolean verify) {
        // A missing or indeterminate token fails at once.
        if (currentToken == null || currentToken.isIndeterminate()) {
            return false;
        }

        // A token is accepted only while a fingerprint token is present.
        if (fingerprintTokenDispatcher.getToken() == null) {
            return false;
        }

        // verify=true asks the server through a new login service; verify=false accepts the token
        // locally.
        if (verify) {
            LoginService loginCheckService = LoginServiceFactory.getLoginService();

            try {
                loginCheckService.check(currentToken);
            } catch (InvalidAuthTokenException e) {
                LOG.debug("The authorization token is invalid. Trying to use refresh token.", e);
                // currentToken is checked again after the forced refresh; the refresh service
                // holds this dispatcher, whose updateTokenAfterRefresh replaces and saves
                // currentToken.
                String refreshToken = currentToken.getRefreshToken();
                if (StringUtils.isNullOrEmpty(refreshToken)) {
                    return false;
                }
                refreshTokenService.forceRefreshToken(refreshToken);
                try {
                    loginCheckService.check(currentToken);
                } catch (Exception ex) {
                    LOG.debug("Exception while checking the refreshed authorization token.", ex);
                    return false;
                }
            } catch (Exception e) {
                LOG.error("Exception while checking the authorization token.", e);
                return true;
            }
        }

        return true;
    }

    @Override
    public boolean hasStoredToken() {
        // The local storage file counts first; otherwise the shared data file is asked.
        if (!storage.isExists()) {
            // token doesn't exist in the default location
            return externalTokenDispatcher.hasStoredToken();
        }
        return true;
    }

    @Override
    public void acquireTrialToken(int productId) throws UnableToAuthorizeException, IOException {
        // On the command line no UI trial starts; normal acquisition with verification runs
        // instead.
        if (RuntimeEnvironment.isCommandLine()) {
            acquireToken(true);
            return;
        }
        // A valid stored or shared token is reused instead of starting a new trial.
        if (loadStoredToken(true)) {
            return;
        }

        storage.lock(true);
        try {
            // Unlike acquireToken, no refresh is scheduled for the trial token here.
            currentToken = trialLicenseService.startUiTrial(productId);
            if (currentToken != null) {
                storage.save(currentToken);
            }
        } catch (TokenException e) {
            throw new UnableToAuthorizeException(e.getMessage(), e);
        } finally {
            storage.unlock();
            updateExternalData();
        }
    }

    @Override
    public void acquireTrialToken(String downloadId) throws UnableStartTrialException, UnknownProductException,
            UserExistsException, LicenseActivatedAlreadyException, IOException {
        String productVersion = LicenseBootstrap.getLicenseService().getProductInfo().getVersion();
        // The trial is requested before the lock, so a failing request throws before storage or
        // shared data are touched.
        currentToken = trialLicenseService.startDownloadIdTrial(downloadId, productVersion);
        storage.lock(true);
        try {
            storage.save(currentToken);
        } finally {
            storage.unlock();
            updateExternalData();
        }
    }

    @Override
    public void scheduleAuthTokenRefresh() {
        // Without a refresh token nothing is scheduled; a missing expiry is parsed as 0.
        if (currentToken == null || !StringUtils.hasContent(currentToken.getRefreshToken())) {
            return;
        }

        refreshTokenService.scheduleTokenRefresh(currentToken.getRefreshToken(),
                Integer.parseInt(currentToken.getExpiresIn()));
    }

    /**
     * Replaces and persists the token; the shared data file and user profile are not updated here.
     */
    public void updateTokenAfterRefresh(AuthToken authToken) {
        this.currentToken = authToken;
        saveToken();
    }

    @Override
    public void cancelAuthTokenRefresh() {
        // The null check covers calls made during construction, before initRefreshService has run.
        if (this.refreshTokenService != null) {
            this.refreshTokenService.cancelAndRemoveScheduledRefreshTask();
        }
    }
}
