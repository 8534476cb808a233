/*
 * Registers itself with the LicenseRegistry on construction and, once the token manager is
 * injected, builds one instance each of five license flows that share one SlmUserApiClient,
 * TokenApiClient and DefaultTokenManager. getLicenseFlows picks flows by exact runtime class:
 * access for everyone first; then, for the command line, an access key, then a client id plus
 * secret, then the command-line OIDC flow; any other interface gets the plain OIDC flow.
 * licenseFlows is assigned only in setTokenManager, so getLicenseFlows needs injection to have
 * happened first.
 */
package com.welvitro.ready.license.slm.onprem;

import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseProvider;
import com.welvitro.ready.license.LicenseRegistry;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.AccessKeyLicenseFlow;
import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.onprem.clientcredentials.ClientCredentialsLicenseFlow;
import com.welvitro.ready.license.slm.onprem.clientcredentials.ClientCredentialsTokenService;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.ui.BrowserLoginDialog;

import jakarta.inject.Inject;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmOnPremLicenseProvider implements LicenseProvider {
    private static final Logger log = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    /**
     * Null until setTokenManager runs; afterwards an unmodifiable List.of list.
     */
    private List<LicenseFlow> licenseFlows;

    public SlmOnPremLicenseProvider(LicenseRegistry licenseRegistry) {
        // The registry receives this instance before licenseFlows is set.
        licenseRegistry.registerLicenseProvider(this);
    }

    @Override
    public List<LicenseFlow> getLicenseFlows(LicenseUserInterface userInterface, LicenseFlowParameters parameters) {
        // Access for everyone takes priority over the interface type and any command-line
        // credentials.
        if (parameters.isAccessForEveryoneSpecified()) {
            // Matching uses class equality rather than instanceof, so the OIDC filter below never
            // also picks up SlmOnPremCommandLineOidcLicenseFlow, its subclass; each filter yields
            // a one-element list.
            return licenseFlows.stream()
                    .filter(item -> item.getClass().equals(SlmOnPremAccessForEveryoneLicenseFlow.class))
                    .toList();
        }

        if (userInterface == LicenseUserInterface.COMMAND_LINE) {
            // This cast requires command-line callers to pass CommandLineLicenseFlowParameters;
            // any other type throws ClassCastException.
            CommandLineLicenseFlowParameters commandLineParameters = (CommandLineLicenseFlowParameters) parameters;
            // An access key is checked before client credentials, so if both are supplied the
            // access-key flow wins; null, empty and whitespace-only values count as absent.
            if (StringUtils.isNotBlank(commandLineParameters.getAccessKey())) {
                return licenseFlows.stream()
                        .filter(item -> item.getClass().equals(AccessKeyLicenseFlow.class))
                        .toList();
            }
            // Both id and secret must be non-blank; with only one of them set, selection falls
            // through to the command-line OIDC flow.
            if (StringUtils.isNotBlank(commandLineParameters.getClientId()) && StringUtils.isNotBlank(commandLineParameters.getClientSecret())) {
                return licenseFlows.stream()
                        .filter(item -> item.getClass().equals(ClientCredentialsLicenseFlow.class))
                        .toList();
            }
            return licenseFlows.stream()
                    .filter(item -> item.getClass().equals(SlmOnPremCommandLineOidcLicenseFlow.class))
                    .toList();
        }
        return licenseFlows.stream()
                .filter(item -> item.getClass().equals(SlmOnPremOidcLicenseFlow.class))
                .toList();
    }

    @Inject
    void setTokenManager(DefaultTokenManager defaultTokenManager) {
        // Each client is created once and shared by all flows; the BaseService goes only to the
        // two server detectors.
        final BaseService baseService = new BaseService();
        final TokenApiClient tokenApiClient = new TokenApiClient();
        final SlmUserApiClient slmUserApiClient = new SlmUserApiClient();
        // Order in this list does not affect selection, because each filter matches a single exact
        // class.
        licenseFlows = List.of(
                new SlmOnPremOidcLicenseFlow(slmUserApiClient, tokenApiClient, BrowserLoginService::new,
                        BrowserLoginDialog.BrowserLoginDialogRunnable::new,
                        new SlmOnPremServerDetector(baseService, System::getProperty),
                        defaultTokenManager),
                new SlmOnPremAccessForEveryoneLicenseFlow(slmUserApiClient, tokenApiClient, defaultTokenManager),
                new AccessKeyLicenseFlow(slmUserApiClient, tokenApiClient, defaultTokenManager),
                new ClientCredentialsLicenseFlow(slmUserApiClient, tokenApiClient, new ClientCredentialsTokenService(), defaultTokenManager),
                new SlmOnPremCommandLineOidcLicenseFlow(slmUserApiClient, tokenApiClient, BrowserLoginService::new,
                        BrowserLoginDialog.BrowserLoginDialogRunnable::new,
                        new SlmOnPremServerDetector(baseService, System::getProperty),
                        defaultTokenManager)
        );
    }
}
