package com.welvitro.ready.license.slm;

import com.auth0.jwt.JWT;
import com.welvitro.ready.license.CommandLineLicenseFlowParameters;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.exceptions.InvalidClientCredentialException;
import com.welvitro.ready.license.slm.exceptions.LicenseActivatedAlreadyException;
import com.welvitro.ready.license.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.license.slm.exceptions.NoLicenseFoundException;
import com.welvitro.ready.license.slm.exceptions.UnknownProductException;
import com.welvitro.ready.license.slm.onprem.SlmOnPremServerDetector;
import com.welvitro.ready.license.slm.onprem.SlmOnPremUrlProvider;
import com.welvitro.ready.license.slm.onprem.clientcredentials.ClientCredentialsTokenService;
import com.welvitro.ready.license.slm.saas.SlmSaasUrlProvider;
import com.welvitro.ready.license.slm.saas.trial.DefaultTrialLicenseService;
import com.welvitro.ready.license.slm.saas.trial.TrialLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.TokenApiClient;
import com.welvitro.ready.license.slm.tokens.auth.AuthToken;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.DefaultLicenseToken;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.models.SlmActivationInfo;
import com.welvitro.readyapi.license.slm.SlmActivationService;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.readyapi.license.slm.SlmPing;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The licence client's calls against the local licence-server stand-in, each ending in its refusal.
 */
public class LicenseServerRefusalTest {
    private static LicenseFixture fixture;

    @BeforeClass
    public static void startServer() throws Exception {
        fixture = new LicenseFixture();
    }

    @AfterClass
    public static void stopServer() {
        fixture.close();
    }

    private static SlmOnPremUrlProvider onPrem() {
        return new SlmOnPremUrlProvider(new CommandLineLicenseFlowParameters("http://localhost", fixture.port, null, null, null, true));
    }

    @Test
    public void detectsTheOnPremiseServerAndItsVersion() {
        assertEquals("2.0.0", new SlmOnPremServerDetector(new BaseService(), System::getProperty).getSlmVersion("http://localhost:" + fixture.port));
    }

    @Test
    public void accessForEveryoneLogsInButGetsNoLicense() throws Exception {
        SlmUrlProvider urls = onPrem();
        SlmUserApiClient userApiClient = new SlmUserApiClient();
        AuthToken token = AuthToken.createTemporaryToken(userApiClient.credentialsLogin(urls,
                request -> userApiClient.setRequestBody(request, "{\"username\" : \"anonymous.user\"}", true)));

        assertEquals(200, new TokenApiClient().checkToken(token, urls));
        assertEquals("anonymous.user", userApiClient.getUserProfile(urls).getDisplayName());
        DefaultLicenseTokenService licenseService = new DefaultLicenseTokenService(urls);
        assertThrows(NoLicenseFoundException.class, () -> licenseService.acquire(1, token, fixture.fingerprint));
        assertEquals(LicenseStatusInformation.LicenseStatus.NO_LICENSES, licenseService.getLicenseStatusInformation(1, token, "1.0").getStatus());
    }

    @Test
    public void clientCredentialsGiveATokenOnlyForAClientAndSecret() throws Exception {
        ClientCredentialsTokenService service = new ClientCredentialsTokenService();
        AuthToken token = AuthToken.createTemporaryToken(service.getAccessTokenFromClientCredentials("client", "secret", onPrem()));
        assertEquals("client", JWT.decode(token.getRawAccessToken()).getSubject());
        assertThrows(InvalidClientCredentialException.class, () -> service.getAccessTokenFromClientCredentials("client", "", onPrem()));
    }

    @Test
    public void accessKeyLicenseIsNotFoundAndItsPingFindsNoLock() throws Exception {
        DefaultLicenseTokenService licenseService = new DefaultLicenseTokenService(onPrem());
        AuthToken accessKey = AuthToken.createTemporaryTokenFromAccessKey("key");
        assertThrows(NoLicenseFoundException.class, () -> licenseService.acquire(1, accessKey, fixture.fingerprint));
        assertThrows(LockNotFoundException.class, () -> licenseService.refresh(new DefaultLicenseToken(), fixture.fingerprint, new IdleCounter()));
        assertFalse(licenseService.hasConnectionIssues());
    }

    @Test
    public void serverActivationByAccessKeyOrClientCredentialsGetsNoLicense() throws Exception {
        DefaultLicenseTokenService licenseService = new DefaultLicenseTokenService(onPrem());
        FingerprintTokenDispatcher fingerprints = new FingerprintTokenDispatcher(null, () -> "1.0");
        fingerprints.acquireToken(null);
        LicenseModuleConfiguration module = new LicenseModuleConfiguration(LicensedModule.TestEngine);
        SlmActivationInfo accessKey = new SlmActivationInfo();
        accessKey.setAccessKey("key");
        SlmActivationInfo clientCredentials = new SlmActivationInfo();
        clientCredentials.setClientId("client");
        clientCredentials.setClientSecret("secret");

        for (SlmActivationInfo activation : new SlmActivationInfo[]{accessKey, clientCredentials}) {
            assertThrows(NoLicenseFoundException.class, () -> SlmActivationService.of(activation).getTokens(licenseService, module, fingerprints));
        }
    }

    @Test
    public void serverPingThatFindsNoLockTriesToRelockAndReportsTheRefusal() throws Exception {
        System.setProperty("slm.pingFrequency", "1");
        FingerprintTokenDispatcher fingerprints = new FingerprintTokenDispatcher(null, () -> "1.0");
        fingerprints.acquireToken(null);
        SlmLicenseState state = new SlmLicenseState();
        state.setAuthToken(AuthToken.createTemporaryTokenFromAccessKey("key"));
        // what the storage makes of a stored token that is invalid or expired
        state.setLicenseToken(new DefaultLicenseToken());
        SlmPing ping = new SlmPing(new DefaultLicenseTokenService(onPrem()), new IdleCounter(), state,
                new LicenseModuleConfiguration(LicensedModule.TestEngine), fingerprints);

        ping.startPeriodicLicenseFetch();
        for (int i = 0; i < 50 && state.getLastPingMessage() == null; i++) {
            Thread.sleep(100);
        }
        String pingMessage = state.getLastPingMessage();
        ping.deleteLicense();
        assertEquals("The license lock file was not found. Please verify your access information with your license administrator and try again.",
                pingMessage);
    }

    @Test
    public void trialsAreRefused() {
        SlmUrlProvider urls = new SlmSaasUrlProvider(new TrialLicenseFlowParameters("R1"), PkceConfig.empty());
        assertTrue(urls.getAuthEndpoint().startsWith("http://localhost:" + fixture.port));
        DefaultTrialLicenseService trials = new DefaultTrialLicenseService();
        assertThrows(UnknownProductException.class, () -> trials.startDownloadIdTrial(urls, "R1", "1.0"));
        assertThrows(LicenseActivatedAlreadyException.class,
                () -> trials.activateInAppTrialLicense(urls, 1, "1.0", AuthToken.createTemporaryTokenFromAccessKey("key")));
    }
}
