/*
 * Logs in without a user's credentials by posting a fixed username to the SLM credentials login
 * and wrapping the returned raw data as a temporary AuthToken. login builds an on-prem URL
 * provider from the parameters and hands DefaultTokenManager a supplier that performs this
 * request, along with callbacks that check a token through TokenApiClient and fetch the user
 * profile through SlmUserApiClient. logout delegates to the same token manager, and resume does
 * nothing. Any failure during the anonymous request is rethrown as
 * AccessForEveryoneLoginException.
 */
package com.welvitro.ready.license.slm.onprem;

import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.AccessForEveryoneDisabledException;
import com.welvitro.ready.license.slm.exceptions.AccessForEveryoneLoginException;
import com.welvitro.ready.license.slm.exceptions.InvalidCredentialsException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import java.io.IOException;
import java.util.function.Consumer;

import org.apache.http.HttpEntityEnclosingRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * LicenseFlow that does not log in a particular user, but obtains a temporary token for "anonymous.user".
 */
public class SlmOnPremAccessForEveryoneLicenseFlow implements LicenseFlow {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    /**
     * JSON template for the login body; its single %s takes the username, so "anonymous.user"
     * yields {"username" : "anonymous.user"}.
     */
    private static final String BODY_S_USERNAME = "{\"username\" : \"%s\"}";
    private final SlmUserApiClient slmUserApiClient;
    private final TokenApiClient tokenApiClient;
    private final DefaultTokenManager defaultTokenManager;

    public SlmOnPremAccessForEveryoneLicenseFlow(SlmUserApiClient slmUserApiClient,
                                                 TokenApiClient tokenApiClient,
                                                 DefaultTokenManager defaultTokenManager
    ) {
        this.slmUserApiClient = slmUserApiClient;
        this.tokenApiClient = tokenApiClient;
        this.defaultTokenManager = defaultTokenManager;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        // A new URL provider is built on each call, so endpoints always come from the parameters
        // passed to this login.
        SlmUrlProvider slmUrlProvider = new SlmOnPremUrlProvider(parameters);
        // The login step is handed over as a supplier, so the network request runs only when the
        // token manager invokes it; all three lambdas capture the same URL provider.
        defaultTokenManager.login(true, () -> accessForEveryoneLogin(slmUrlProvider), slmUrlProvider,
                authToken -> checkToken(authToken, slmUrlProvider),
                authToken -> getUserProfile(authToken, slmUrlProvider), true);
    }

    private Integer checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkToken(authToken, slmUrlProvider);
    }

    /**
     * The token argument is ignored; the profile is fetched by URL provider alone, whereas the
     * OIDC flow passes the token along.
     */
    private UserProfile getUserProfile(AuthToken ignored, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(slmUrlProvider);
    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    /**
     * Does nothing: this flow keeps no session of its own to restore.
     */
    @Override
    public void resume(LicenseFlowParameters parameters) {
    }

    private AuthToken accessForEveryoneLogin(SlmUrlProvider slmUrlProvider) {
        String authRequestBody = String.format(BODY_S_USERNAME, "anonymous.user");
        // The body is set through a Consumer, so it is applied to whatever request
        // credentialsLogin builds rather than to one created here.
        Consumer<HttpEntityEnclosingRequest> requestBodyDecorator =
                request -> slmUserApiClient.setRequestBody(request, authRequestBody, true);
        try {
            String rawTokenData = slmUserApiClient.credentialsLogin(slmUrlProvider, requestBodyDecorator);
            return AuthToken.createTemporaryToken(rawTokenData);
        } catch (AccessForEveryoneDisabledException | InvalidCredentialsException | IOException | TokenException e) {
            throw new AccessForEveryoneLoginException(e);
        }
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.ON_PREM;
    }
}
