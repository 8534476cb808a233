/*
 * Command-line license flow for the SaaS server that signs in with an access key. Both login and
 * resume build a SlmSaasUrlProvider from the parameters and a freshly supplied PkceConfig. They
 * then hand the token manager callbacks that check a token, fetch the user profile and yield a
 * refresh token service. That refresh service is built on first request from the URL provider's
 * browser login settings and then kept in a field, so later calls reuse it.
 */
package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.AccessKeyLicenseFlow;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.RefreshTokenService;
import com.welvitro.ready.license.slm.tokens.auth.SlmSaasRefreshTokenService;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class SlmSaasCommandLineAccessKeyLicenseFlow extends AccessKeyLicenseFlow {

    /**
     * Called on each login and resume, so whatever it returns at that moment decides the URLs used
     * for that call.
     */
    private final Supplier<PkceConfig> pkceConfigSupplier;
    private final Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory;
    /**
     * Lazily filled by getRefreshTokenService and never reset in this class, so it outlives later
     * login and resume calls.
     */
    private RefreshTokenService refreshTokenService;

    public SlmSaasCommandLineAccessKeyLicenseFlow(SlmUserApiClient slmUserApiClient,
                                                  TokenApiClient tokenApiClient,
                                                  Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                                                  DefaultTokenManager defaultTokenManager,
                                                  Supplier<PkceConfig> pkceConfigSupplier
    ) {
        super(slmUserApiClient, tokenApiClient, defaultTokenManager);
        this.browserLoginServiceFactory = browserLoginServiceFactory;
        this.pkceConfigSupplier = pkceConfigSupplier;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        // Other parameter types are ignored silently: no token manager call is made, so nothing
        // signs in.
        if (parameters instanceof SlmSaasCommandLineAccessKeyLicenseFlowParameters commandLineLicenseFlowParameters) {
            SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, pkceConfigSupplier.get());

            // The token supplier turns the access key into a token through the inherited
            // tokenFromAccessKey. The refresh service is passed as a lambda, so the browser login
            // service is built only when that supplier is invoked.
            defaultTokenManager.login(
                    true,
                    () -> tokenFromAccessKey(commandLineLicenseFlowParameters.getAccessKey(), slmUrlProvider),
                    slmUrlProvider,
                    authToken -> checkToken(authToken, slmUrlProvider),
                    authToken -> getUserProfile(authToken, slmUrlProvider),
                    true,
                    () -> getRefreshTokenService(slmUrlProvider)
            );
        }
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        // Resume only rewires the token manager when an access key is present; a blank key leaves
        // it untouched, whereas login does not check the key here.
        if (parameters instanceof SlmSaasCommandLineAccessKeyLicenseFlowParameters commandLineLicenseFlowParameters && !StringUtils.isBlank(commandLineLicenseFlowParameters.getAccessKey())) {
            PkceConfig pkceConfig = pkceConfigSupplier.get();
            SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, pkceConfig);
            defaultTokenManager.initDispatchers(
                    slmUrlProvider,
                    authToken -> checkToken(authToken, slmUrlProvider),
                    authToken -> getUserProfile(authToken, slmUrlProvider),
                    false,
                    () -> getRefreshTokenService(slmUrlProvider)
            );
        }
    }

    /**
     * Returns the cached service if one exists. Otherwise it builds a BrowserLoginService from the
     * URL provider's portal endpoint, redirect URI, client id and audience, wraps it in a
     * SlmSaasRefreshTokenService and stores it. Once cached, the slmUrlProvider argument is no
     * longer consulted, so a later resume with different parameters still gets the first service.
     */
    protected Optional<RefreshTokenService> getRefreshTokenService(SlmSaasUrlProvider slmUrlProvider) {
        return Optional.ofNullable(refreshTokenService)
                .or(() -> {
                    BrowserLoginService browserLoginService = browserLoginServiceFactory.apply(
                            BrowserLoginModelFactory.getLicenseSaaSBrowserLoginModel(
                                    slmUrlProvider.getSaasPkcePortalEndpoint(),
                                    slmUrlProvider.getSaasPkceRedirectUri(),
                                    slmUrlProvider.getSaasPkceClientId(),
                                    slmUrlProvider.getSaasPkceAudience())
                    );
                    refreshTokenService = new SlmSaasRefreshTokenService(browserLoginService);
                    return Optional.of(refreshTokenService);
                });
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.SAAS;
    }
}
