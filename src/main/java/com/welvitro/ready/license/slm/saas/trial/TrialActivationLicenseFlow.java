/*
 * Activates a trial license from a download key. login first checks the stored trial history
 * through TrialCheck, then builds a SaaS URL provider from the trial parameters. It hands
 * DefaultTokenManager three callbacks: one exchanges the download key for an AuthToken through
 * TrialLicenseService, one checks a token, and one loads the user profile. After the token manager
 * logs in, a license is acquired for each module it reports. The stored installer file preference
 * is cleared only when all of that completes without throwing.
 */
package com.welvitro.ready.license.slm.saas.trial;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.dialogs.XDialogs;
import com.welvitro.ready.core.Install4JPreferences;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.analytics.ProductIdentifier;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmMessages;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.exceptions.TrialActivatedException;
import com.welvitro.ready.license.slm.exceptions.UnableStartTrialException;
import com.welvitro.ready.license.slm.saas.SlmSaasUrlProvider;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;

import java.io.IOException;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrialActivationLicenseFlow implements LicenseFlow {
    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    private final DefaultTokenManager defaultTokenManager;
    private final SlmUserApiClient slmUserApiClient;
    private final TokenApiClient tokenApiClient;
    private final TrialLicenseService trialLicenseService;
    private final TrialCheck trialCheck;

    public TrialActivationLicenseFlow(SlmUserApiClient slmUserApiClient,
                                      TokenApiClient tokenApiClient,
                                      DefaultTokenManager defaultTokenManager,
                                      TrialLicenseService trialLicenseService,
                                      TrialCheck trialCheck) {
        this.slmUserApiClient = slmUserApiClient;
        this.tokenApiClient = tokenApiClient;
        this.defaultTokenManager = defaultTokenManager;
        this.trialLicenseService = trialLicenseService;
        this.trialCheck = trialCheck;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        // Set only after every step has succeeded. The finally block then clears the installer
        // preference on success only, while any exception still propagates to the caller.
        boolean trialActivated = false;
        try {
            // Only TrialLicenseFlowParameters carry a download key. A null argument also fails
            // this check, and the message then reports "null".
            if (!(parameters instanceof TrialLicenseFlowParameters trialParameters)) {
                throw new IllegalStateException("Invalid parameters provided for TrialActivationLicenseFlow login: "
                        + (parameters != null ? parameters.getClass() : "null"));
            }

            // Runs before any network call. If a trial was already used, it shows an error dialog
            // and throws TrialActivatedException.
            checkIfTrialActivationAvailable();

            // The one URL provider, built with an empty PkceConfig, is shared by the token
            // supplier, the token checker and the profile loader passed below.
            SlmSaasUrlProvider slmUrlProvider = new SlmSaasUrlProvider(trialParameters, PkceConfig.empty());
            // The three steps are passed as lambdas, so the token manager decides when each runs.
            defaultTokenManager.login(true, () -> getTrialToken(slmUrlProvider, trialParameters.getDownloadKey()), slmUrlProvider,
                    authToken -> checkToken(authToken, slmUrlProvider),
                    authToken -> getUserProfile(authToken, slmUrlProvider), false);

            // A license is acquired for each module the token manager now lists. If any
            // acquisition throws, trialActivated stays false and the preference is kept.
            defaultTokenManager.getLicensedModules()
                    .forEach(module -> defaultTokenManager.acquireLicense(module, false));
            trialActivated = true;

        } finally {
            if (trialActivated) {
                try {
                    // Once this path is blank, TrialLicenseFlowParameters.extractDownloadKey
                    // returns empty. A failure to store the change is only logged and does not
                    // fail the login.
                    Install4JPreferences.setInstallerFileToEmpty();
                } catch (BackingStoreException e) {
                    licenseLog.error("Trial post-activation error", e);
                }
            }
        }
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        // There is no separate resume path: the full activation runs again, including the trial
        // availability check.
        login(parameters);
    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    private void checkIfTrialActivationAvailable() {
        // Availability is always checked against SoapUIPro, whatever modules are acquired
        // afterwards.
        boolean trialAvailable = trialCheck.isTrialActivationAvailable(LicensedModule.SoapUIPro);
        if (!trialAvailable) {
            String errorMessage = SlmMessages.ERROR_TRIAL_NOT_ALLOWED_CONTACT_SUPPORT;
            XDialogs dialogs = UISupport.getDialogs();
            dialogs.showErrorMessage(errorMessage);
            throw new TrialActivatedException(errorMessage);
        }
    }

    /**
     * The version from the token manager's ProductIdentifier is sent along with the download key.
     * A TokenException becomes UnableStartTrialException, and an IOException is rethrown wrapped
     * in a RuntimeException.
     */
    private AuthToken getTrialToken(SlmSaasUrlProvider slmUrlProvider, String downloadKey) {
        ProductIdentifier productInfo = defaultTokenManager.getProductIdentifier();
        String productVersion = productInfo.getVersion();
        try {
            String rawToken = trialLicenseService.startDownloadIdTrial(slmUrlProvider, downloadKey, productVersion);
            return AuthToken.createToken(rawToken);
        } catch (TokenException e) {
            throw new UnableStartTrialException("Token input is not matching for accesskey and may be invalid or expired.", e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(authToken, slmUrlProvider);
    }

    private int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkOauth2Token(authToken, slmUrlProvider);
    }

    @Override
    public void release(LicensedModule module) {
        defaultTokenManager.releaseLicense(module);
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.SAAS;
    }
}
