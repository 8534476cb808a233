/*
 * Performs a browser-based OIDC login against an on-prem SLM server through the shared
 * DefaultTokenManager. login passes the token manager a supplier for slmOnPremLogin plus
 * token-check and profile callbacks, then loads license tokens. slmOnPremLogin checks that the
 * host is reachable and reads the server version, and it opens the browser login for an OAuth2
 * token only when the major version is 2 or higher. A blank or older version, an unparsable
 * version and connection failures all give null, while token errors surface as
 * UnableToAuthorizeExceptionUnchecked. resume only reinitializes dispatchers with the same
 * callbacks, without logging in.
 */
package com.welvitro.ready.license.slm.onprem;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.factories.BrowserLoginModelFactory;
import com.welvitro.ready.core.model.BrowserLoginModel;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlowType;
import com.welvitro.ready.license.slm.OidcLicenseFlow;
import com.welvitro.ready.license.slm.SlmUrlProvider;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.exceptions.TokenException;
import com.welvitro.ready.license.slm.exceptions.UnableToAuthorizeExceptionUnchecked;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.user.UserProfile;
import com.welvitro.ready.ui.BrowserLoginDialog;

import java.io.IOException;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;

public class SlmOnPremOidcLicenseFlow extends OidcLicenseFlow {
    /**
     * Used only inside slmOnPremLogin to read the server version from the portal endpoint.
     */
    private final SlmOnPremServerDetector slmOnPremServerDetector;

    public SlmOnPremOidcLicenseFlow(SlmUserApiClient slmUserApiClient,
                                    TokenApiClient tokenApiClient,
                                    Function<BrowserLoginModel, BrowserLoginService> browserLoginServiceFactory,
                                    Supplier<BrowserLoginDialog.BrowserLoginDialogRunnable> browserLoginDialogFactory,
                                    SlmOnPremServerDetector slmOnPremServerDetector,
                                    DefaultTokenManager defaultTokenManager) {
        super(slmUserApiClient, tokenApiClient, browserLoginServiceFactory, browserLoginDialogFactory, defaultTokenManager);
        this.slmOnPremServerDetector = slmOnPremServerDetector;
    }

    @Override
    public void login(LicenseFlowParameters parameters) {
        SlmUrlProvider slmUrlProvider = new SlmOnPremUrlProvider(parameters);
        defaultTokenManager.login(true, () -> slmOnPremLogin(slmUrlProvider), slmUrlProvider,
                authToken -> checkToken(authToken, slmUrlProvider),
                authToken -> getUserProfile(authToken, slmUrlProvider), false);
        // Called after login returns, without any check here of what login produced.
        defaultTokenManager.loadLicenseTokens();
    }

    @Override
    public void logout() {
        defaultTokenManager.logout();
    }

    @Override
    public void resume(LicenseFlowParameters parameters) {
        SlmUrlProvider slmUrlProvider = new SlmOnPremUrlProvider(parameters);
        // This is the same callback wiring as login but with no login supplier, so no browser or
        // network login is started.
        defaultTokenManager.initDispatchers(
                slmUrlProvider,
                authToken -> checkToken(authToken, slmUrlProvider),
                authToken -> getUserProfile(authToken, slmUrlProvider),
                false
        );
    }

    private UserProfile getUserProfile(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return slmUserApiClient.getUserProfile(authToken, slmUrlProvider);
    }

    /**
     * Uses the OAuth2 token check, unlike the access-for-everyone flow, which calls checkToken.
     */
    private int checkToken(AuthToken authToken, SlmUrlProvider slmUrlProvider) {
        return tokenApiClient.checkOauth2Token(authToken, slmUrlProvider);
    }

    private AuthToken slmOnPremLogin(final SlmUrlProvider slmUrlProvider) {
        try {
            // Reachability is checked first, so an unreachable host ends in the IOException
            // handler below before any version request.
            slmUserApiClient.checkHostAvailable(slmUrlProvider.getPortalEndpoint());
            String slmVersion = slmOnPremServerDetector.getSlmVersion(slmUrlProvider.getPortalEndpoint());
            // A null, empty or whitespace-only version returns null with no log or message.
            if (StringUtils.isBlank(slmVersion)) {
                return null; // NOSONAR
            }
            try {
                // The major version is the text before the first dot: "2.4.1" gives 2 and
                // continues, "1.9" gives 1 and returns null, "v2.0" throws NumberFormatException.
                int versionMajor = Integer.parseInt(slmVersion.split("\\.")[0]);
                if (versionMajor < 2) {
                    return null; // NOSONAR
                }
                // The login model is built from the portal endpoint, and the service comes from
                // the injected factory.
                BrowserLoginService browserLoginService = browserLoginServiceFactory.apply(BrowserLoginModelFactory.getLicenseBrowserLoginModel(slmUrlProvider.getPortalEndpoint()));
                return getOAuth2AuthToken(browserLoginService);
            } catch (NumberFormatException exception) {
                // The general log gets only the exception's cause; the full exception with its
                // stack trace goes to the license log at debug level.
                log.error("Error reading SLM version", exception.getCause());
                licenseLog.debug(exception.getMessage(), exception);
                return null; // NOSONAR
            } catch (TokenException e) {
                // Unlike the other failures, token errors escape to whoever invokes the supplier,
                // as an unchecked exception.
                throw new UnableToAuthorizeExceptionUnchecked(e.getMessage(), e);
            }
        } catch (IOException e) {
            log.error("Unable to connect with provided portal endpoint: {}. " +
                    "Please check if the provided portal host and port are correct or check your connection.", slmUrlProvider.getPortalEndpoint());
            licenseLog.debug(e.getMessage(), e);
            // The dialog is shown only when a UI exists; headless runs just log.
            if (!UISupport.isHeadless()) {
                UISupport.showErrorMessage("Unable to login: " + e.getMessage());
            }
        }
        // Reached only through the IOException path.
        return null; // NOSONAR
    }

    @Override
    public LicenseFlowType getLicenseFlowType() {
        return LicenseFlowType.ON_PREM;
    }
}
