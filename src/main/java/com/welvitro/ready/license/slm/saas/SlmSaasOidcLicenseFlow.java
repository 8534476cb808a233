package com.welvitro.ready.license.slm.saas;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.OidcLicenseFlow;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeExceptionUnchecked;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.auth.RefreshTokenService;
import com.welvitro.ready.license.slm.tokens.auth.SlmSaasRefreshTokenService;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Browser login (PKCE) to the SaaS license portal; the token is stored and refreshed before it
 * expires.
 */
public class SlmSaasOidcLicenseFlow extends OidcLicenseFlow {
    private final Supplier<PkceConfig> pkceConfigSupplier;
    private RefreshTokenService refreshTokenService;

    public SlmSaasOidcLicenseFlow(SlmUserApiClient slmUserApiClient,
                                  TokenApiClient tokenApiClient,
                                  Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                                  Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory,
                                  DefaultTokenManager defaultTokenManager,
                                  Supplier<PkceConfig> pkceConfigSupplier) {
        super(slmUserApiClient, tokenApiClient, browserLoginServiceFactory, browserLoginDialogFactory, defaultTokenManager);
        this.pkceConfigSupplier = pkceConfigSupplier;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, pkceConfigSupplier.get());
        defaultTokenManager.login(true, () -> slmSaasLogin(slmUrlProvider), slmUrlProvider,
                authToken -> checkToken(authToken, slmUrlProvider),
                authToken -> getUserProfile(authToken, slmUrlProvider), false,
                () -> getRefreshTokenService(slmUrlProvider));
        defaultTokenManager.loadLicenseTokens();
    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, pkceConfigSupplier.get());
        defaultTokenManager.initDispatchers(slmUrlProvider,
                authToken -> checkToken(authToken, slmUrlProvider),
                authToken -> getUserProfile(authToken, slmUrlProvider), false,
                () -> getRefreshTokenService(slmUrlProvider));
    }

    private AuthToken slmSaasLogin(SlmSaasUrlProvider slmUrlProvider) {
        try {
            BrowserLoginService browserLoginService = browserLoginServiceFactory.apply(createBrowserLoginModel(slmUrlProvider));
            return getOAuth2AuthToken(browserLoginService);
        } catch (TokenException e) {
            throw new UnableToAuthorizeExceptionUnchecked(e.getMessage(), e);
        } catch (IOException e) {
            licenseLog.debug(e.getMessage(), e);
            if (!UISupport.isHeadless()) {
                UISupport.showErrorMessage("Unable to login: " + e.getMessage());
            }
            return null;
        }
    }

    private static BrowserLoginModel createBrowserLoginModel(SlmSaasUrlProvider slmUrlProvider) {
        return BrowserLoginModelFactory.getLicenseSaaSBrowserLoginModel(slmUrlProvider.getSaasPkcePortalEndpoint(),
                slmUrlProvider.getSaasPkceRedirectUri(), slmUrlProvider.getSaasPkceClientId(), slmUrlProvider.getSaasPkceAudience());
    }

    protected int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkOauth2Token(authToken, slmUrlProvider);
    }

    protected UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(authToken, slmUrlProvider);
    }

    protected Optional<RefreshTokenService> getRefreshTokenService(SlmSaasUrlProvider slmUrlProvider) {
        if (refreshTokenService == null) {
            refreshTokenService = new SlmSaasRefreshTokenService(browserLoginServiceFactory.apply(createBrowserLoginModel(slmUrlProvider)));
        }
        return Optional.of(refreshTokenService);
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.SAAS;
    }
}
