/*
 * Starts an in-app trial: it checks that trial activation is allowed, signs the user in through a
 * browser PKCE login, then asks the trial service to activate a trial for each licensed module
 * with the obtained token. login passes performLogin plus the token-check, profile and
 * refresh-token callbacks from the parent OIDC flow to the shared token manager, then loads
 * license tokens. The PKCE config comes from the injected supplier, which is also given to the
 * parent constructor. resume is empty, so resuming sets up nothing through this flow.
 */
package com.welvitro.ready.license.slm.saas.trial;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ProductIdentifier;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmMessages;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivationFailedException;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.exceptions.TokenExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.TrialActivatedException;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlow;
import com.welvitro.ready.license.slm.saas.SlmSaasUrlProvider;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.io.IOException;
import java.util.function.Function;
import java.util.function.Supplier;

public class InAppTrialActivationLicenseFlow extends SlmSaasOidcLicenseFlow {

	private final Supplier<PkceConfig> trialPkceConfigSupplier;
	private final TrialCheck trialCheck;
	private final TrialLicenseService trialLicenseService;

	public InAppTrialActivationLicenseFlow(SlmUserApiClient slmUserApiClient, TokenApiClient tokenApiClient, TrialLicenseService trialLicenseService, Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
										   Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory, DefaultTokenManager defaultTokenManager,
										   Supplier<PkceConfig> trialPkceConfigSupplier, TrialCheck trialCheck) {
		super(slmUserApiClient, tokenApiClient, browserLoginServiceFactory, browserLoginDialogFactory, defaultTokenManager, trialPkceConfigSupplier);
		this.trialLicenseService = trialLicenseService;
		// Kept here as well because login asks the supplier for a config on each run.
		this.trialPkceConfigSupplier = trialPkceConfigSupplier;
		this.trialCheck = trialCheck;
	}


	@Override
	public void login(LicenseFlowParameters parameters) {
		// Runs before any browser login; when a trial is not allowed it shows an error and throws,
		// so no sign-in is attempted.
		checkIfTrialActivationAvailable();
		PkceConfig pkceConfig = trialPkceConfigSupplier.get();
		SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(parameters, pkceConfig);
		defaultTokenManager.login(true, () -> performLogin(slmUrlProvider), slmUrlProvider,
				authToken -> checkToken(authToken, slmUrlProvider),
				authToken -> getUserProfile(authToken, slmUrlProvider), false,
				() -> getRefreshTokenService(slmUrlProvider));
		defaultTokenManager.loadLicenseTokens();
	}

	private AuthToken performLogin(SlmSaasUrlProvider slmUrlProvider) {
		// The model takes the trial portal endpoint, redirect URI, client id and audience from the
		// URL provider, which was built with the supplier's PKCE config.
		BrowserLoginModel browserLoginModel = BrowserLoginModelFactory.getInAppTrialBrowserLoginModel(slmUrlProvider.getSaasPkcePortalEndpoint(), slmUrlProvider.getSaasPkceRedirectUri(),
				slmUrlProvider.getSaasPkceClientId(), slmUrlProvider.getSaasPkceAudience());
		BrowserLoginService browserLoginService = browserLoginServiceFactory.apply(browserLoginModel);
		try {
			// The token is returned even when activation failed for some modules, because those
			// errors are only shown to the user.
			AuthToken authToken = getOAuth2AuthToken(browserLoginService);
			activateTrialLicense(authToken, slmUrlProvider);
			return authToken;
		} catch (TokenException | IOException e) {
			throw new TokenExceptionUnchecked(e);
		}
	}

	/**
	 * Does nothing: no dispatchers or tokens are set up on resume for this flow.
	 */
	@Override
	public void resume(LicenseFlowParameters parameters) {
	}

	private void activateTrialLicense(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
		// A null token only logs at debug level, and no activation request is sent.
		if (authToken != null) {
			ProductIdentifier productIdentifier = defaultTokenManager.getProductIdentifier();
			// One request per licensed module, each with that module's SLM product id and the
			// product version; a failure for one module shows an error and the loop moves on to
			// the next.
			defaultTokenManager.getLicensedModules().forEach(product -> {
				try {
				trialLicenseService.activateInAppTrialLicense(slmUrlProvider, product.getSlmProductId(), productIdentifier.getVersion(), authToken);
				} catch (IOException | LicenseActivatedAlreadyException | LicenseActivationFailedException e) {
					UISupport.showErrorMessage("Unable to activate trial license. Cause: " + e.getMessage());
				}
			});
		} else {
			licenseLog.debug("Couldn't acquire authorization token.");
		}
	}

	private void checkIfTrialActivationAvailable() {
		// Only this one fixed module is checked, whichever modules are licensed.
		boolean trialAvailable = trialCheck.isTrialActivationAvailable(LicensedModule.SoapUIPro);
		if (!trialAvailable) {
			String errorMessage = SlmMessages.ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT;
			XDialogs dialogs = UISupport.getDialogs();
			dialogs.showErrorMessage(errorMessage);
			// The same message is shown in the dialog and carried by the exception.
			throw new TrialActivatedException(errorMessage);
		}
	}
}
