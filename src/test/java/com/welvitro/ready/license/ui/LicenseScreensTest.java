package com.welvitro.ready.license.ui;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.license.BasicModuleLicenseInfo;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.ui.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.ui.style.links.ActivateTrialLink;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.time.Instant;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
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

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

/**
 * The licence screens, opened from what opens them in the program, with no licence: the start's
 * install wizard, which refuses an offline key that no licence server signed and leaves the licence
 * manager open on its no-licence card; the feature gate, which finds no licence; the expiry
 * reminder, which has nothing to remind of; the toolbar's start trial, refused by an absent trial
 * server. Each test closes its windows but the licence manager.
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
        injector = Guice.createInjector(new LicenseModule());
        licenseFacade = injector.getInstance(LicenseFacade.class);
    }

    /** Closing the licence manager with no licence ends the program, so the manager, once open, stays open. */
    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                if (!(window instanceof LicenseManagerDialog) && !Arrays.stream(window.getOwnedWindows()).anyMatch(LicenseManagerDialog.class::isInstance)) {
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

    /** An offline key for the machine data that the install dialog shows, signed by a key of no licence server. */
    @SuppressWarnings("unchecked")
    private static String offlineKey(String importData) throws Exception {
        Map<?, ?> data = new ObjectMapper().readValue(Base64.getDecoder().decode(importData), Map.class);
        Map<?, ?> destination = (Map<?, ?>) data.get("destinationInfo");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return JWT.create().withKeyId("sbl-v1")
                .withIssuedAt(Date.from(Instant.now().minusSeconds(60))).withExpiresAt(Date.from(Instant.now().plusSeconds(3600)))
                .withClaim("license", Map.of("licenseNumber", "L-7", "expirationDate", LocalDate.now().plusDays(10).toString(),
                        "type", "FIXED", "model", "SUBSCRIPTION"))
                .withClaim("productIds", (List<?>) destination.get("productIds"))
                .withClaim("seatIndex", 0)
                .withClaim("destination", (Map<String, ?>) destination)
                .withClaim("properties", (Map<String, ?>) data.get("properties"))
                .sign(Algorithm.RSA256(null, (RSAPrivateKey) generator.generateKeyPair().getPrivate()));
    }

    @Test
    public void a_offlineKeyThatNoLicenceServerSignedIsRefusedByTheWizardThatTheStartOpens() throws Exception {
        UISupport.setMainFrame(new JFrame());
        CompletableFuture<Void> start = CompletableFuture.runAsync(() -> licenseFacade.init(LicenseUserInterface.UI,
                LicenseSource.valueOf(new UserPreferences().getLicenseSource()), new SlmSaasOidcLicenseFlowParameters()));
        click(titled("Install License"), "Offline Activation");

        Window keyDialog = window(w -> w instanceof InstallLicenseKeyDialog);
        List<JTextComponent> areas = all(keyDialog, JTextComponent.class);
        String key = offlineKey(areas.get(0).getText());
        SwingUtilities.invokeAndWait(() -> areas.get(1).setText(key));
        click(keyDialog, "Ok");
        Window refused = titled("Error");
        assertTrue(text(refused), text(refused).contains("Signature resulted invalid"));
        click(refused, "OK");

        // the start, left with no licence, opens the licence manager on its no-licence card
        click(titled("Install License"), "Cancel");
        click(titled("No Valid License Found"), "Yes");
        start.get(10, TimeUnit.SECONDS);
        window(w -> w instanceof LicenseManagerDialog && all((Container) w, NoLicenseView.class).stream().anyMatch(Component::isShowing));
        assertFalse(licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable());
    }

    @Test
    public void b_featureGateFindsNoLicenceWithTheManagerOpen() throws Exception {
        injector.getInstance(EnterMissingLicenseAction.class);
        assertFalse(CompletableFuture.supplyAsync(EnterMissingLicenseAction::perform).get(10, TimeUnit.SECONDS));
    }

    @Test
    public void c_reminderShowsNothingWithoutALicence() throws Exception {
        CompletableFuture.runAsync(() -> new LicenseReminder().start()).get(10, TimeUnit.SECONDS);
        assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing()
                && (w instanceof ProLicenseReminderDialog || w instanceof TrialLicenseReminderDialog)));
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
