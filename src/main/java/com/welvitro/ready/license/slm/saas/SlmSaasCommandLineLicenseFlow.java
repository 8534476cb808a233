/*
 * Command-line SaaS flow used when no access key is given. It cannot sign in by itself, so login
 * only logs an error. Resume reattaches the token manager to an existing session, using the OIDC
 * parent's token check, profile lookup and refresh service.
 */
package com.welvitro.ready.license.slm.saas;

import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.util.function.Function;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmSaasCommandLineLicenseFlow extends SlmSaasOidcLicenseFlow {

    private final Logger log = LoggerFactory.getLogger(SlmSaasCommandLineLicenseFlow.class);
    /**
     * Same supplier that is passed to the parent; kept here because resume needs a fresh
     * PkceConfig to build its URL provider.
     */
    private final Supplier<PkceConfig> pkceConfigSupplier;

    public SlmSaasCommandLineLicenseFlow(SlmUserApiClient slmUserApiClient,
                                         TokenApiClient tokenApiClient,
                                         Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                                         Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory,
                                         DefaultTokenManager defaultTokenManager,
                                         Supplier<PkceConfig> pkceConfigSupplier
                                         ) {
        super(slmUserApiClient, tokenApiClient, browserLoginServiceFactory, browserLoginDialogFactory, defaultTokenManager, pkceConfigSupplier );
        this.pkceConfigSupplier = pkceConfigSupplier;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        // Nothing is thrown and no token is requested, so login returns normally to the caller
        // without any session being created.
        log.error("There is no license installed. Please specify access key or log in to your account in ReadyAPI application");
    }

    @Override
    public void logout() {
        // it is not authorized in the first place
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        // Unlike the access-key flow, resume runs for any parameters, with no type or key check.
        // The supplier is queried on each call.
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
