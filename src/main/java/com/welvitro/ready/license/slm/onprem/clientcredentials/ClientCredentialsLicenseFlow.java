package com.welvitro.ready.license.slm.onprem.clientcredentials;

import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.CommandlineLoginException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * License flow for signing in via an access token obtained with the
 * OIDC Client Credentials feature of the License Server.
 */
public class ClientCredentialsLicenseFlow implements LicenseFlow {

    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

    private final SlmUserApiClient slmUserApiClient;
    private final TokenApiClient tokenApiClient;
    private final DefaultTokenManager defaultTokenManager;
    private final ClientCredentialsTokenService clientCredentialsTokenService;

    public ClientCredentialsLicenseFlow(SlmUserApiClient slmUserApiClient,
                                        TokenApiClient tokenApiClient,
                                        ClientCredentialsTokenService clientCredentialsTokenService,
                                        DefaultTokenManager defaultTokenManager
    ) {
        this.slmUserApiClient = slmUserApiClient;
        this.tokenApiClient = tokenApiClient;
        this.clientCredentialsTokenService = clientCredentialsTokenService;
        this.defaultTokenManager = defaultTokenManager;
    }

    /**
     * Logging in, acquiring access token by Client Credentials Access Token,
     * verifying this token and get user profile.
     * @param parameters to login, needed to get user profile for controlling license feature and assignments.
     */
    @Override
    public void login(LicenseFlowParameters parameters) {
        // Only command line parameters start a login; any other parameter type returns without
        // doing anything.
        if (parameters instanceof CommandLineLicenseFlowParameters commandLineLicenseFlowParameters) {
            // One URL provider is shared by the token fetch, the token check and the profile
            // lookup, so all three reach the same license server.
            SlmOnPremUrlProvider slmUrlProvider = new SlmOnPremUrlProvider(parameters);

            // The token is not fetched here. The supplier runs only when the token manager calls
            // it.
            defaultTokenManager.login(
                    true,
                    () -> tokenFromAccessKey(commandLineLicenseFlowParameters, slmUrlProvider),
                    slmUrlProvider,
                    authToken -> checkToken(authToken, slmUrlProvider),
                    authToken -> getUserProfile(authToken, slmUrlProvider),
                    true
            );
        }
    }

    private Integer checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkToken(authToken, slmUrlProvider);
    }


    /**
     * The auth token is not used. The profile request depends on the URL provider alone.
     */
    private UserProfile getUserProfile(AuthToken ignored, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(slmUrlProvider);

    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    /**
     * A client credentials session starts only through login, so resume does nothing.
     */
    @Override
    public void resume(LicenseFlowParameters parameters) {
        // no-op
    }

    /**
     * Requests the Client Credentials Access Token from the License server.
     * @param parameters contains at least Client ID and Client Credentials Secret.
     * @param slmUrlProvider contains target license server address.
     * @return Client Credentials Access Token if present.
     */

    private AuthToken tokenFromAccessKey(CommandLineLicenseFlowParameters parameters, SlmOnPremUrlProvider slmUrlProvider) {
        // Both the client id and the secret must be non-blank. Otherwise no request is sent, and
        // the method ends in the final CommandlineLoginException.
        if (StringUtils.isNotBlank(parameters.getClientId())
                && StringUtils.isNotBlank(parameters.getClientSecret())) {

            try {
                String accessToken = clientCredentialsTokenService.getAccessTokenFromClientCredentials(
                        parameters.getClientId(), parameters.getClientSecret(), slmUrlProvider);

                // Wrap the received access token in a temporary auth token
                AuthToken authToken = AuthToken.createTemporaryToken(accessToken);

                // An indeterminate token is rejected here, so it never reaches the token manager.
                if (authToken.isIndeterminate()) {
                        throw new CommandlineLoginException("Unable to get a license by using credentials specified in the command line.");
                }

                return authToken;

            } catch (TokenException e) {
                // After logging, control falls through to the final throw. The caller therefore
                // sees CommandlineLoginException, not the TokenException.
                licenseLog.error(String.format("%s\n%s",
                    "Unable to get a license by using the client id and client secret specified in the command line.",
                    e.getMessage()
                ));
            } catch (IOException e) {
                // IOException, including the bad-gateway case from the token service, propagates
                // unchecked rather than as CommandlineLoginException.
                throw new RuntimeException(e);
            }
        }
        // Reached when either credential is blank, and after a TokenException has been logged.
        throw new CommandlineLoginException("Unable to get a license by using credentials specified in the command line.");
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.ON_PREM;
    }
}
