/*
 * Registers itself as a license provider and offers the SaaS license flows: interactive OIDC
 * login, command-line login with an access key, resumption of a cached command-line session, and
 * two trial activation flows. The flow list stays empty until setLicenseState is injected; after
 * that, getLicenseFlows picks flows from it by user interface and parameter type. All flows share
 * one token manager and one lazily downloaded PkceConfig. That config is fetched from a URL a
 * system property can override, and is replaced by an empty config on any failure.
 */
package com.welvitro.ready.license.slm.saas;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseProvider;
import com.welvitro.ready.license.LicenseRegistry;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.BaseService;
import com.welvitro.ready.license.slm.PkceConfig;
import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.slm.SlmUserApiClient;
import com.welvitro.ready.license.slm.saas.trial.DefaultTrialLicenseService;
import com.welvitro.ready.license.slm.saas.trial.InAppTrialActivationLicenseFlow;
import com.welvitro.ready.license.slm.saas.trial.TrialActivationLicenseFlow;
import com.welvitro.ready.license.slm.saas.trial.TrialCheck;
import com.welvitro.ready.license.slm.saas.trial.TrialLicenseFlowParameters;
import com.welvitro.ready.license.slm.saas.trial.TrialLicenseService;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.ui.BrowserLoginDialog;

import jakarta.inject.Inject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmSaasLicenseProvider implements LicenseProvider {

    private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Empty until setLicenseState runs, so earlier lookups return empty lists. After that it holds
     * an immutable list whose order sets the order of the returned flows.
     */
    private List<LicenseFlow> licenseFlows = new ArrayList<>();

    private PkceConfig pkceConfig;

    @Inject
    public SlmSaasLicenseProvider(LicenseRegistry licenseRegistry) {
        licenseRegistry.registerLicenseProvider(this);
    }

    @Override
    public List<LicenseFlow> getLicenseFlows(LicenseUserInterface userInterface, LicenseFlowParameters parameters) {
        // On the command line, access-key parameters with a non-blank key pick the access-key
        // flow, and a blank key picks the cached-session flow. Other interfaces with trial
        // parameters get both trial flows when a download key is set, and only the in-app one
        // otherwise.
        if (userInterface == LicenseUserInterface.COMMAND_LINE) {
            if (parameters instanceof SlmSaasCommandLineAccessKeyLicenseFlowParameters slmSaasCommandLineLicenseFlowParameters) {
                if (!StringUtils.isBlank(slmSaasCommandLineLicenseFlowParameters.getAccessKey())) {
                    return licenseFlows.stream().filter(SlmSaasCommandLineAccessKeyLicenseFlow.class::isInstance).toList();
                } else {
                    return licenseFlows.stream().filter(SlmSaasCommandLineLicenseFlow.class::isInstance).toList();
                }
            }
        } else {
            if (parameters instanceof TrialLicenseFlowParameters trialLicenseFlowParameters) {
                if (StringUtils.isNotBlank(trialLicenseFlowParameters.getDownloadKey())) {
                    return licenseFlows.stream().filter(license -> (license instanceof TrialActivationLicenseFlow || license instanceof InAppTrialActivationLicenseFlow)).toList();
                } else {
                    return licenseFlows.stream().filter(InAppTrialActivationLicenseFlow.class::isInstance).toList();
                }
            }
        }

        // Fallback for every other case, including the command line with other parameter types.
        // Because SlmSaasCommandLineLicenseFlow extends SlmSaasOidcLicenseFlow, this returns both,
        // as [SlmSaasOidcLicenseFlow, SlmSaasCommandLineLicenseFlow] in list order.
        return licenseFlows.stream().filter(SlmSaasOidcLicenseFlow.class::isInstance).toList();
    }

    @Inject
    void setLicenseState(DefaultTokenManager defaultTokenManager) {
        // These clients and trial helpers are shared by the flows below, except that
        // TrialActivationLicenseFlow gets a separate base SlmUserApiClient.
        TokenApiClient tokenApiClient = new SlmSaasTokenApiClient();
        SlmUserApiClient slmUserApiClient = new SlmSaasUserApiClient();
        TrialLicenseService trialLicenseService = new DefaultTrialLicenseService();
        TrialCheck trialCheck = new TrialCheck(new LicenseUserPreferences());

        licenseFlows = List.of(
                new SlmSaasOidcLicenseFlow(
                        slmUserApiClient, tokenApiClient, BrowserLoginService::new, BrowserLoginDialog.BrowserLoginDialogRunnable::new, defaultTokenManager, this::getPkceConfig), //normal login from ReadyAPI
                new SlmSaasCommandLineAccessKeyLicenseFlow(
                        slmUserApiClient, tokenApiClient, BrowserLoginService::new, defaultTokenManager, this::getPkceConfig), //command line login with access key
                new SlmSaasCommandLineLicenseFlow(
                        slmUserApiClient, tokenApiClient, BrowserLoginService::new, BrowserLoginDialog.BrowserLoginDialogRunnable::new, defaultTokenManager, this::getPkceConfig), //resume command line login stored in cache
                new TrialActivationLicenseFlow(new SlmUserApiClient(), tokenApiClient, defaultTokenManager, trialLicenseService, trialCheck),
                new InAppTrialActivationLicenseFlow(
                        slmUserApiClient, tokenApiClient,
                        trialLicenseService,
                        BrowserLoginService::new,
                        BrowserLoginDialog.BrowserLoginDialogRunnable::new,
                        defaultTokenManager,
                        this::getPkceConfig,
                        trialCheck
                )
        );
    }

    private PkceConfig getPkceConfig() {
        // Memoised: the first call downloads the config, and the result is stored whether the
        // download succeeds or falls back to PkceConfig.empty(). A failed download is therefore
        // not retried.
        if (pkceConfig == null) {
            try {
                String endpoint = System.getProperty("licensePkceConfigurationUrl", "https://downloads.example/ready-api/config/pkce-config.json");
                pkceConfig = downloadPkceConfig(endpoint);
            } catch (IOException e) {
                // JSON parse errors from Jackson are IOExceptions too, so they land here as a
                // warning rather than in the error branch.
                licenseLog.warn("Cloud configuration not present: {}", maskUrl(e.getMessage()));
                pkceConfig = PkceConfig.empty();
            } catch (Exception e) {
                licenseLog.error("Could not initialize PKCE config", e);
                pkceConfig = PkceConfig.empty();
            }
        }

        return pkceConfig;
    }

    private PkceConfig downloadPkceConfig(String endpoint) throws Exception {
        BaseService.ServiceResponse response = new PkceConfigService().fetchConfig(endpoint);
        licenseLog.debug("PKCE config fetch: url={}, status={}", maskUrl(endpoint), response.getStatusCode());
        // The body is parsed whatever the status code; only the status is logged, with the URL
        // masked.
        return OBJECT_MAPPER.readValue(response.getResponseBody(), PkceConfig.class);
    }

    private String maskUrl(String message) {
        if (message == null) {
            return null;
        }
        return message.replaceAll("https://.*", "https://(redacted)");
    }
}
