package com.welvitro.ready.license.ui;

import com.auth0.jwt.JWT;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.BasicModuleLicenseInfo;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.DefaultFocusManager;
import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import slmserver.LocalLicenseServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

/**
 * The licence screens, opened from what opens them in the program: the start's install wizard,
 * where an offline key is installed; the feature gate, which opens the licence manager; the expiry
 * reminder of that licence and its e-mail fallback; the offline uninstall; the toolbar's start
 * trial, refused by an absent trial server. Each test closes its windows.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseScreensTest {
    private static Injector injector;
    private static LicenseFacade licenseFacade;

    @BeforeClass
    public static void startLicenseModule() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        String home = Files.createTempDirectory("licence-screens").toString();
        System.setProperty("user.home", home);
        System.setProperty("java.util.prefs.userRoot", home);
        System.setProperty("licenseMacAddressProbeHost", "localhost");
        // Every licence and trial server is a closed port of this machine.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("trialLicenseServerUrl", "http://localhost:" + closedPort + "/");
        System.setProperty("licensePkceConfigurationUrl", "http://localhost:" + closedPort + "/pkce-config.json");
        for (String setting : new String[]{"licenseApi", "licensePortal"}) {
            System.setProperty(setting + "Host", "http://localhost");
            System.setProperty(setting + "Port", String.valueOf(closedPort));
        }
        // Xvfb has no window manager to activate windows; as one would, the last window shown is then the active one.
        KeyboardFocusManager.setCurrentKeyboardFocusManager(new DefaultFocusManager() {
            @Override
            public Window getActiveWindow() {
                Window active = super.getActiveWindow();
                for (Window window : Window.getWindows()) {
                    active = super.getActiveWindow() == null && window.isShowing() ? window : active;
                }
                return active;
            }
        });
        injector = Guice.createInjector(new LicenseModule());
        licenseFacade = injector.getInstance(LicenseFacade.class);
    }

    /** Closing the licence manager with no licence ends the program, so a manager left open then stays open. */
    @After
    public void closeWindows() throws Exception {
        boolean licensed = licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable();
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (licensed || !(window instanceof LicenseManagerDialog)) {
                    window.dispose();
                }
            }
        });
    }

    private static Window window(Predicate<Window> which) throws InterruptedException {
        for (int i = 0; i < 150; i++) {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && which.test(window)) {
                    return window;
                }
            }
            Thread.sleep(100);
        }
        StringBuilder shown = new StringBuilder("no such window; shown:");
        for (Window window : Window.getWindows()) {
            shown.append(window.isShowing() ? " " + window.getClass().getSimpleName() + (window instanceof JDialog ? "/" + ((JDialog) window).getTitle() : "") : "");
        }
        throw new AssertionError(shown);
    }

    private static Window titled(String title) throws InterruptedException {
        return window(w -> w instanceof JDialog && title.equals(((JDialog) w).getTitle()));
    }

    private static void collect(Container container, Class<?> type, List<Component> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(component);
            }
            if (component instanceof Container) {
                collect((Container) component, type, found);
            }
        }
    }

    private static <T> List<T> all(Container container, Class<T> type) {
        List<Component> found = new java.util.ArrayList<>();
        collect(container, type, found);
        @SuppressWarnings("unchecked") List<T> typed = (List<T>) found;
        return typed;
    }

    /** The texts a window shows: its text components, labels and option-pane messages. */
    private static String text(Window window) {
        StringBuilder text = new StringBuilder();
        for (JTextComponent component : all(window, JTextComponent.class)) {
            text.append(component.getText()).append('\n');
        }
        for (JLabel label : all(window, JLabel.class)) {
            text.append(label.getText()).append('\n');
        }
        for (JOptionPane pane : all(window, JOptionPane.class)) {
            text.append(pane.getMessage()).append('\n');
        }
        return text.toString();
    }

    private static void click(Window window, String button) throws Exception {
        for (AbstractButton candidate : all(window, AbstractButton.class)) {
            if (button.equalsIgnoreCase(candidate.getText())) {
                SwingUtilities.invokeLater(candidate::doClick);
                return;
            }
        }
        throw new AssertionError("no button " + button + " in " + text(window));
    }

    /** An offline key for the machine data that the install dialog shows, signed as the licence server signs it. */
    @SuppressWarnings("unchecked")
    private static String offlineKey(String importData) throws Exception {
        Map<?, ?> data = new ObjectMapper().readValue(Base64.getDecoder().decode(importData), Map.class);
        Map<?, ?> destination = (Map<?, ?>) data.get("destinationInfo");
        return LocalLicenseServer.sign(JWT.create()
                .withIssuedAt(Date.from(Instant.now().minusSeconds(60))).withExpiresAt(Date.from(Instant.now().plusSeconds(3600)))
                .withClaim("license", Map.of("licenseNumber", "L-7", "expirationDate", LocalDate.now().plusDays(10).toString(),
                        "type", "FIXED", "model", "SUBSCRIPTION"))
                .withClaim("productIds", (List<?>) destination.get("productIds"))
                .withClaim("seatIndex", 0)
                .withClaim("destination", (Map<String, ?>) destination)
                .withClaim("properties", (Map<String, ?>) data.get("properties")));
    }

    @Test
    public void a_offlineKeyIsInstalledFromTheWizardThatTheStartOpens() throws Exception {
        UISupport.setMainFrame(new JFrame());
        CompletableFuture<Void> start = CompletableFuture.runAsync(() -> licenseFacade.init(LicenseUserInterface.UI,
                LicenseSource.valueOf(new UserPreferences().getLicenseSource()), new SlmSaasOidcLicenseFlowParameters()));
        click(titled("Install License"), "Offline Activation");

        Window keyDialog = window(w -> w instanceof InstallLicenseKeyDialog);
        List<JTextComponent> areas = all(keyDialog, JTextComponent.class);
        String key = offlineKey(areas.get(0).getText());
        SwingUtilities.invokeAndWait(() -> areas.get(1).setText(key));
        click(keyDialog, "Ok");
        start.get(10, TimeUnit.SECONDS);
        for (int i = 0; i < 100 && !licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable(); i++) {
            Thread.sleep(100);
        }
        assertTrue(licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable());
    }

    @Test
    public void b_featureGateOpensTheManagerAndReportsTheLicence() throws Exception {
        injector.getInstance(EnterMissingLicenseAction.class);
        CompletableFuture<Boolean> licensed = CompletableFuture.supplyAsync(EnterMissingLicenseAction::perform);
        Window manager = window(w -> w instanceof LicenseManagerDialog
                && all((Container) w, LicenseOverview.class).stream().anyMatch(Component::isShowing));
        SwingUtilities.invokeAndWait(manager::dispose);
        assertTrue(licensed.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void c_reminderOfTheExpiringLicenceFallsBackToACopyOfTheMailWithoutAMailClient() throws Exception {
        CompletableFuture<Void> reminders = CompletableFuture.runAsync(() -> new LicenseReminder().start());
        Window reminder = window(w -> w instanceof ProLicenseReminderDialog);
        assertTrue(text(reminder), text(reminder).contains("expires in 10"));

        click(reminder, "Notify purchaser");
        Window fallback = window(w -> w instanceof EmailClientErrorPopupDialog);
        String mail = text(fallback);
        assertTrue(mail, mail.contains("Unable to open email client"));
        assertTrue(mail, mail.contains("will expire in 10 days.") && mail.contains("currentLicenseNumber=L-7"));
        click(fallback, "Close");
        click(reminder, "Close");
        reminders.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void d_uninstallingTheOfflineKeyShowsAndStoresTheReleaseData() throws Exception {
        CompletableFuture<Void> release = CompletableFuture.runAsync(
                () -> licenseFacade.getLicenseStateManager().releaseLicense(LicensedModule.SoapUIPro));
        click(window(w -> w instanceof JDialog && !(w instanceof UninstallLicenseKeyDialog) && text(w).contains("Are you sure")), "Yes");
        Window uninstall = window(w -> w instanceof UninstallLicenseKeyDialog);
        String releaseData = all(uninstall, JTextComponent.class).get(0).getText();
        assertTrue(releaseData, new String(Base64.getDecoder().decode(releaseData)).contains("L-7"));
        click(uninstall, "Ok");
        click(titled("Save deactivation key"), "OK");
        release.get(10, TimeUnit.SECONDS);

        File[] saved = ReadyApiPaths.readyApiDataDir().toFile().listFiles((dir, name) -> name.startsWith("offline-license-deactivation-L-7"));
        assertEquals(1, saved.length);
        assertFalse(licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable());
    }

    @Test
    public void e_toolbarTrialIsRefusedWhenTheTrialServerIsAbsent() throws Exception {
        StartTrialAction action = Guice.createInjector(binder -> Multibinder.newSetBinder(binder, LicenseInstallationValidator.class))
                .getInstance(StartTrialAction.class);
        List<ModuleLicenseInfo> modules = Collections.singletonList(new BasicModuleLicenseInfo(LicensedModule.SoapUIPro));
        ActivateTrialLink link = new ActivateTrialLink(action, null, new StartTrialAction.Parameters(modules));
        SwingUtilities.invokeLater(link::doClick);

        Window form = titled("Start Trial");
        List<JTextField> fields = all(form, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            fields.get(0).setText("Ada");
            fields.get(1).setText("Lovelace");
            fields.get(2).setText("ada@example.com");
        });
        click(form, "OK");
        click(window(w -> text(w).contains("will now try to start your trial")), "OK");
        Window refused = titled("Error");
        assertTrue(text(refused), text(refused).contains("could not be processed"));
        click(refused, "OK");
    }
}
