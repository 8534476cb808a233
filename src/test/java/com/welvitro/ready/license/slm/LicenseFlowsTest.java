package com.welvitro.ready.license.slm;

import com.eviware.soapui.SoapUI;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.TokenExceptionUnchecked;
import com.welvitro.ready.license.slm.exceptions.UnknownProductException;
import com.welvitro.ready.license.slm.saas.SlmSaasCommandLineAccessKeyLicenseFlowParameters;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;
import com.welvitro.ready.license.slm.saas.SlmSaasLicenseProvider;
import com.welvitro.ready.license.slm.saas.SlmSaasUrlProvider;
import com.welvitro.ready.license.slm.saas.trial.TrialLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The licence flows as the licence module joins them (facade, registry, providers, token manager),
 * each logging in against the licence-server stand-in and ending in its refusal.
 */
public class LicenseFlowsTest {
    private static LicenseFixture fixture;
    private static Injector injector;

    @BeforeClass
    public static void start() throws Exception {
        // These are the command-line flows: their messages go to the console, not to dialogs.
        SoapUI.setCommandLine(true);
        fixture = new LicenseFixture();
        System.setProperty("licensePkceConfigurationUrl", "http://localhost:" + fixture.port + "/pkce-config.json");
        injector = Guice.createInjector(new LicenseModule());
    }

    @AfterClass
    public static void stop() {
        fixture.close();
    }

    @After
    public void logout() {
        injector.getInstance(DefaultTokenManager.class).logout();
    }

    /**
     * The command-line start: the selected flow resumes a stored login, else logs in.
     */
    private LicenseStateManager commandLineLogin(LicenseSource source, LicenseFlowParameters parameters) {
        LicenseFacade facade = injector.getInstance(LicenseFacade.class);
        facade.init(LicenseUserInterface.COMMAND_LINE, source, parameters);
        return facade.getLicenseStateManager();
    }

    private static void assertRefused(LicenseStateManager state) {
        assertEquals(3, state.getLicenseStatuses().size());
        state.getLicenseStatuses().values().forEach(status -> assertEquals(LicenseStatusInformation.LicenseStatus.NO_LICENSES, status.getStatus()));
        assertFalse(state.isValidLicensePresent(LicensedModule.SoapUIPro));
        assertFalse(state.getForModule(LicensedModule.LoadUI).isLicenseValid());
        assertNull(state.getForModule(LicensedModule.ServiceV).getLicenseInfo());
        assertFalse(state.hasRegisteredFlow());
    }

    private static CommandLineLicenseFlowParameters onPrem(String accessKey, String clientId, String clientSecret, boolean accessForEveryone) {
        return new CommandLineLicenseFlowParameters("http://localhost", fixture.port, accessKey, clientId, clientSecret, accessForEveryone);
    }

    @Test
    public void onPremAccessKeyLoginFindsNoLicence() {
        assertRefused(commandLineLogin(LicenseSource.SERVER, onPrem("access-key", null, null, false)));
    }

    @Test
    public void onPremClientCredentialsLoginFindsNoLicence() {
        assertRefused(commandLineLogin(LicenseSource.SERVER, onPrem(null, "client", "secret", false)));
    }

    @Test
    public void onPremAccessForEveryoneFindsNoLicence() {
        LicenseStateManager state = commandLineLogin(LicenseSource.SERVER, onPrem(null, null, null, true));
        assertRefused(state);
        assertEquals("anonymous.user", injector.getInstance(DefaultTokenManager.class).getCurrentUser().getDisplayName());
    }

    @Test
    public void saasAccessKeyLoginFindsNoLicence() {
        assertRefused(commandLineLogin(LicenseSource.ONLINE, saas("access-key")));
    }

    @Test
    public void trialFromTheDownloadKeyIsRefused() {
        TrialLicenseFlowParameters parameters = new TrialLicenseFlowParameters("R123");
        var flow = injector.getInstance(SlmSaasLicenseProvider.class).getLicenseFlows(LicenseUserInterface.UI, parameters).get(0);
        Throwable refusal = assertThrows(TokenExceptionUnchecked.class, () -> flow.login(parameters));
        assertTrue(ExceptionUtils.getRootCause(refusal) instanceof UnknownProductException);
        assertTrue(injector.getInstance(DefaultTokenManager.class).getLicenseStatuses().isEmpty());
    }

    /**
     * Stores a login as the browser login does, for a later command-line start to resume.
     */
    private static void storeLogin(SlmUrlProvider urls) throws Exception {
        SlmUserApiClient users = new SlmUserApiClient();
        AuthToken token = AuthToken.createToken(users.credentialsLogin(urls,
                request -> users.setRequestBody(request, "{\"username\" : \"user\", \"password\" : \"secret\"}", true)));
        injector.getInstance(DefaultTokenManager.class).login(false, () -> token, urls,
                authToken -> 200, authToken -> users.getUserProfile(authToken, urls), false);
    }

    @Test
    public void onPremResumeUsesTheStoredLogin() throws Exception {
        storeLogin(new SlmOnPremUrlProvider(onPrem(null, null, null, false)));
        assertRefused(commandLineLogin(LicenseSource.SERVER, onPrem(null, null, null, false)));
    }

    @Test
    public void saasResumeUsesTheStoredLogin() throws Exception {
        storeLogin(new SlmSaasUrlProvider(saas(null), PkceConfig.empty()));
        assertRefused(commandLineLogin(LicenseSource.ONLINE, saas(null)));
    }

    private static SlmSaasCommandLineAccessKeyLicenseFlowParameters saas(String accessKey) {
        return new SlmSaasCommandLineAccessKeyLicenseFlowParameters(accessKey, "http://localhost", fixture.port, "http://localhost", fixture.port);
    }
}
