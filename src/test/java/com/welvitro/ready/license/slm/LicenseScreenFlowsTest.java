package com.welvitro.ready.license.slm;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.eviware.x.dialogs.XDialogs;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseFlow;
import com.welvitro.ready.license.LicenseFlowParameters;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseProvider;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.onprem.SlmOnPremAccessForEveryoneLicenseFlow;
import com.welvitro.ready.license.slm.onprem.SlmOnPremLicenseProvider;
import com.welvitro.ready.license.slm.onprem.SlmOnPremOidcLicenseFlow;
import com.welvitro.ready.license.slm.onprem.SlmOnPremOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.onprem.SlmOnPremServerDetector;
import com.welvitro.ready.license.slm.saas.SlmSaasLicenseProvider;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlow;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.slm.tokens.DefaultTokenManager;
import com.welvitro.ready.license.slm.tokens.license.LicenseStatusInformation;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.action.StartTrialAction;
import com.welvitro.ready.util.ReadyTools;

import java.awt.Dimension;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import net.engio.mbassy.listener.Handler;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.slf4j.LoggerFactory;

import slmserver.LocalLicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The flows that the licence screens start, each through its own class as the licence module
 * joins it, against the licence-server stand-in. The test plays the user: it opens the login
 * page that the program asks the browser for, pastes the code shown there, and answers the
 * program's questions.
 */
public class LicenseScreenFlowsTest {
    private static LicenseFixture fixture;
    private static Injector injector;
    private static final User user = new User();

    @BeforeClass
    public static void start() throws Exception {
        // no browser here: the program logs the address of the login page, which the user opens
        System.setProperty("java.awt.headless", "true");
        fixture = new LicenseFixture();
        System.setProperty("licensePkceConfigurationUrl", "http://localhost:" + fixture.port + "/pkce-config.json");
        injector = Guice.createInjector(new LicenseModule());
        UISupport.setDialogs(user);
        Logger browserLog = (Logger) LoggerFactory.getLogger(ReadyTools.class);
        browserLog.setLevel(Level.INFO);
        browserLog.addAppender(user.openedPages);
        user.openedPages.start();
    }

    @AfterClass
    public static void stop() {
        fixture.close();
    }

    @After
    public void logout() {
        tokenManager().logout();
        System.clearProperty("licenseApiAccessForEveryone");
        user.questions.clear();
        user.answers.clear();
        user.errors.clear();
        user.openedPages.list.clear();
    }

    private static DefaultTokenManager tokenManager() {
        return injector.getInstance(DefaultTokenManager.class);
    }

    private static LicenseFlow screenFlow(Class<? extends LicenseProvider> provider, LicenseFlowParameters parameters) {
        return injector.getInstance(provider).getLicenseFlows(LicenseUserInterface.UI, parameters).get(0);
    }

    private static SlmOnPremOidcLicenseFlowParameters onPrem(LocalLicenseServer server) {
        return new SlmOnPremOidcLicenseFlowParameters("http://localhost:" + server.getPort());
    }

    private static Path storedLogin() {
        return ReadyApiPaths.readyApiDataDir().resolve("authorization.dat");
    }

    private static void assertNoLicence() {
        assertEquals(3, tokenManager().getLicenseStatuses().size());
        tokenManager().getLicenseStatuses().values()
                .forEach(status -> assertEquals(LicenseStatusInformation.LicenseStatus.NO_LICENSES, status.getStatus()));
        assertNull(tokenManager().getLicense(LicensedModule.SoapUIPro));
    }

    @Test
    public void saasBrowserLoginIsStoredAndFindsNoLicence() {
        LicenseFlow flow = screenFlow(SlmSaasLicenseProvider.class, new SlmSaasOidcLicenseFlowParameters());
        assertEquals(SlmSaasOidcLicenseFlow.class, flow.getClass());

        flow.login(new SlmSaasOidcLicenseFlowParameters());

        assertEquals("user@localhost", tokenManager().getCurrentUser().getDisplayName());
        assertTrue(Files.exists(storedLogin()));
        assertNoLicence();
    }

    @Test
    public void onPremBrowserLoginFindsNoLicence() {
        LicenseFlow flow = screenFlow(SlmOnPremLicenseProvider.class, onPrem(fixture.server));
        assertEquals(SlmOnPremOidcLicenseFlow.class, flow.getClass());

        flow.login(onPrem(fixture.server));

        assertEquals("user@localhost", tokenManager().getCurrentUser().getDisplayName());
        assertNoLicence();
    }

    @Test
    public void startTrialLogsInButEachTrialIsRefused() throws Exception {
        // started from the licence manager's no-licence card: the open screen keeps a second one shut
        injector.getInstance(LicenseManagerAction.class);
        LicenseManagerAction.setInstallationDialogOpened(true);
        try {
            new StartTrialAction(injector.getInstance(LicenseFacade.class))
                    .perform(null, new StartTrialAction.Parameters(List.of(LicensedModule.SoapUIPro)));
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            LicenseManagerAction.setInstallationDialogOpened(false);
        }

        assertEquals("user@localhost", tokenManager().getCurrentUser().getDisplayName());
        assertEquals(3, user.errors.size());
        user.errors.forEach(error -> assertTrue(error.startsWith("Unable to activate trial license.")));
        assertNoLicence();
    }

    @Test
    public void onPremAccessForEveryoneIsNotStored() {
        System.setProperty("licenseApiAccessForEveryone", "true");
        LicenseFlow flow = screenFlow(SlmOnPremLicenseProvider.class, onPrem(fixture.server));
        assertEquals(SlmOnPremAccessForEveryoneLicenseFlow.class, flow.getClass());

        flow.login(onPrem(fixture.server));

        assertEquals("anonymous.user", tokenManager().getCurrentUser().getDisplayName());
        assertFalse(Files.exists(storedLogin()));
        assertTrue(user.openedPages.list.isEmpty());
    }

    @Test
    public void detectsTheLicenceServerThatTheWizardStored() {
        String[] settings = {"licenseApiHost", "licenseApiPort", "licensePortalHost", "licensePortalPort"};
        String[] values = new String[settings.length];
        for (int i = 0; i < settings.length; i++) {
            values[i] = System.clearProperty(settings[i]);
        }
        try {
            UserPreferences preferences = new UserPreferences();
            preferences.setLicenseSource("SERVER");
            String server = "http://localhost:" + fixture.port;
            preferences.setFloatingLicenseServerUrl(server + "/");
            assertEquals(Optional.of(server), new SlmOnPremServerDetector(new BaseService(), System::getProperty).slmOnPremApi());

            preferences.setFloatingLicenseServerUrl(server + "/not-a-licence-server");
            assertEquals(Optional.empty(), new SlmOnPremServerDetector(new BaseService(), System::getProperty).slmOnPremPortal());
        } finally {
            for (int i = 0; i < settings.length; i++) {
                System.setProperty(settings[i], values[i]);
            }
        }
    }

    @Test
    public void moduleLicenceIsRefusedAndReportedLost() {
        screenFlow(SlmOnPremLicenseProvider.class, onPrem(fixture.server)).login(onPrem(fixture.server));
        LicenseState state = injector.getInstance(LicenseState.class);
        LostLicences lostLicences = new LostLicences();
        EventBus.getEventBus().register(lostLicences);

        assertNull(state.getLicense(LicensedModule.LoadUI, true));
        assertEquals(List.of("LoadUI " + LicenseLostMessage.Reason.NO_REASON), lostLicences.lost);
        assertFalse(state.getLicenseManagers().stream().anyMatch(LicenseManagerService::isLicenseValid));
        assertNoLicence();
        assertTrue(user.questions.isEmpty());
    }

    /**
     * The questions that the older client queued as commands: log in again when the stored login
     * can't be read, and acquire again when the server can't be reached.
     */
    @Test
    public void unreadableStoredLoginAsksToLogInAgain() throws Exception {
        Files.createDirectories(storedLogin().getParent());
        Files.write(storedLogin(), new byte[]{1, 2, 3});
        user.answers.add(false);
        screenFlow(SlmOnPremLicenseProvider.class, onPrem(fixture.server)).login(onPrem(fixture.server));
        assertEquals(List.of("Login Required"), user.questions);
        assertFalse(Files.exists(storedLogin()));

        Files.write(storedLogin(), new byte[]{1, 2, 3});
        user.answers.add(true);
        screenFlow(SlmOnPremLicenseProvider.class, onPrem(fixture.server)).login(onPrem(fixture.server));
        assertEquals("user@localhost", tokenManager().getCurrentUser().getDisplayName());
    }

    @Test
    public void unreachableServerAsksToRetryTheLicence() throws Exception {
        LocalLicenseServer server = new LocalLicenseServer(0);
        server.start();
        screenFlow(SlmOnPremLicenseProvider.class, onPrem(server)).login(onPrem(server));
        server.stop();
        user.answers.add(true);
        user.answers.add(false);

        assertNull(injector.getInstance(LicenseState.class).getLicense(LicensedModule.ServiceV, true));
        assertEquals(List.of("Connection error", "Connection error"), user.questions);
    }

    public static class LostLicences {
        final List<String> lost = new CopyOnWriteArrayList<>();

        @Handler
        public void licenceLost(LicenseLostMessage message) {
            lost.add(message.getLicensedModuleName() + " " + message.getReason());
        }
    }

    /**
     * Answers the program's dialogs: it pastes the code of the last login page opened, and answers
     * questions in turn (no, once the answers run out).
     */
    private static class User implements XDialogs {
        private static final Pattern LOGIN_CODE = Pattern.compile("Login code: ([^<]+)<");
        final ListAppender<ILoggingEvent> openedPages = new ListAppender<>();
        final List<String> questions = new ArrayList<>();
        final Deque<Boolean> answers = new ArrayDeque<>();
        final List<String> errors = new ArrayList<>();

        @Override
        public String prompt(String question, String title, String value) {
            try {
                String page = String.valueOf(openedPages.list.get(openedPages.list.size() - 1).getArgumentArray()[0]);
                String html = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(page)).build(),
                        HttpResponse.BodyHandlers.ofString()).body();
                Matcher code = LOGIN_CODE.matcher(html);
                return code.find() ? code.group(1) : null;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public boolean confirm(String question, String title) {
            questions.add(title);
            return !answers.isEmpty() && answers.poll();
        }

        @Override
        public void showErrorMessage(String message) {
            errors.add(message);
        }

        @Override
        public void showInfoMessage(String message) {
        }

        @Override
        public void showInfoMessage(String message, String title) {
        }

        @Override
        public void showExtendedInfo(String title, String description, String content, Dimension size) {
        }

        @Override
        public Boolean confirmOrCancel(String question, String title) {
            return confirm(question, title);
        }

        @Override
        public int showOptionButtons(String question, String title, String[] options) {
            return -1;
        }

        @Override
        public Object prompt(String question, String title, Object[] objects) {
            return null;
        }
    }
}
