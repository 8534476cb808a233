/*
 * Command-line variant of the on-prem OIDC flow in which login simply calls resume, so it only
 * rebinds the token manager's dispatchers to the given endpoint and never reaches the
 * browser-based login of the parent. Every constructor argument is passed straight to the parent.
 */
package com.welvitro.ready.license.slm.onprem;

import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Command line variant of the on-prem OIDC flow: login only resumes the existing session.
 */
public class SlmOnPremCommandLineOidcLicenseFlow  extends SlmOnPremOidcLicenseFlow {

    public SlmOnPremCommandLineOidcLicenseFlow(SlmUserApiClient slmUserApiClient, TokenApiClient tokenApiClient,
                                               Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                                               Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory,
                                               SlmOnPremServerDetector slmOnPremServerDetector,
                                               DefaultTokenManager defaultTokenManager) {
        super(slmUserApiClient, tokenApiClient, browserLoginServiceFactory, browserLoginDialogFactory,
                slmOnPremServerDetector, defaultTokenManager);
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        // Instead of a browser login, only the dispatcher setup of the parent's resume runs, using
        // the endpoint from these parameters.
        resume(parameters);
    }
}
