package com.welvitro.ready.license.slm;

import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.exceptions.CommandlineLoginException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import org.apache.commons.lang3.StringUtils;

/**
 * Command-line login with an access key given on the command line. The key itself is the
 * (temporary) auth token; the server checks it before licenses are used.
 */
public class AccessKeyLicenseFlow implements LicenseFlow {
    protected final SlmUserApiClient slmUserApiClient;
    protected final TokenApiClient tokenApiClient;
    protected final DefaultTokenManager defaultTokenManager;

    public AccessKeyLicenseFlow(SlmUserApiClient slmUserApiClient, TokenApiClient tokenApiClient, DefaultTokenManager defaultTokenManager) {
        this.slmUserApiClient = slmUserApiClient;
        this.tokenApiClient = tokenApiClient;
        this.defaultTokenManager = defaultTokenManager;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        if (parameters instanceof CommandLineLicenseFlowParameters commandLineLicenseFlowParameters) {
            SlmUrlProvider slmUrlProvider = new SlmOnPremUrlProvider(parameters);
            defaultTokenManager.login(true, () -> tokenFromAccessKey(commandLineLicenseFlowParameters.getAccessKey(), slmUrlProvider),
                    slmUrlProvider,
                    authToken -> checkToken(authToken, slmUrlProvider),
                    authToken -> getUserProfile(authToken, slmUrlProvider),
                    true);
        }
    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        // the key is not stored, so there is nothing to resume
    }

    protected AuthToken tokenFromAccessKey(String accessKey, SlmUrlProvider slmUrlProvider) {
        if (StringUtils.isBlank(accessKey)) {
            throw new CommandlineLoginException("Unable to get a license by using the access key specified in the command line.");
        }
        return AuthToken.createTemporaryTokenFromAccessKey(accessKey);
    }

    protected int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkToken(authToken, slmUrlProvider);
    }

    protected UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(authToken, slmUrlProvider);
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.ON_PREM;
    }
}
