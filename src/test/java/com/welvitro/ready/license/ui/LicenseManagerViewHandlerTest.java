package com.welvitro.ready.license.ui;

import com.google.inject.Guice;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.DefaultSlmLicenseInfo;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.ui.action.BuyLicenseAction;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.callback.DefaultLicenseManagerViewHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewData;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.TrialLicenseView;

import java.awt.Dialog;
import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

/**
 * The licence manager's card for a module, chosen by the view handler from the licence state and
 * built by the real view factory; the screens, opened from what opens them, stay open (closing the
 * licence manager with no licence ends the program), the licence manager before the wizard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseManagerViewHandlerTest {
    private static LicenseFacade licenseFacade;
    private static com.google.inject.Injector injector;

    /** One module's licence: valid or not, and the licence it holds (null when refused). */
    private static class ModuleLicense implements LicenseManagerService {
        private final boolean valid;
        private final License license;

        ModuleLicense(boolean valid, License license) {
            this.valid = valid;
            this.license = license;
        }

        public boolean isLicenseValid() { return valid; }
        public ModuleLicenseInfo getLicenseInfo() { return license == null ? null : new DefaultSlmLicenseInfo(license, LicensedModule.SoapUIPro, null); }
        public LicensedModule getLicensedModule() { return LicensedModule.SoapUIPro; }
        public LicensedModule getOriginLicensedModule() { return LicensedModule.SoapUIPro; }
        public boolean hasProExpiredRecently() { return false; }
        public boolean isFloatingLicense() { return false; }
        public void checkInFloatingLicense() { }
        public License getLicense() { return license; }
        public License getLicenseNoAcquire() { return license; }
        public boolean isTrial() { return license != null && license.isTrial(); }
        public boolean hasTrialExpiredRecently() { return false; }
    }

    @BeforeClass
    public static void startLicenseModule() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("user.home", Files.createTempDirectory("licence-home").toString());
        System.setProperty("licenseMacAddressProbeHost", "localhost");
        injector = Guice.createInjector(new LicenseModule());
        licenseFacade = injector.getInstance(LicenseFacade.class);
    }

    private static Class<?> cardFor(LicenseManagerService licenseManager) {
        JPanel card = new JPanel();
        LicenseViewFactory factory = new DefaultLicenseViewFactory();
        LicenseManagerViewData viewData = new LicenseManagerViewData() {
            public LicenseViewFactory getViewFactory() { return factory; }
            public Dialog getParentDialog() { return null; }
            public BuyLicenseAction getBuyLicenseAction() { return new BuyLicenseAction(); }
            public Runnable getCloseHandler() { return () -> { }; }
        };
        new DefaultLicenseManagerViewHandler(null, licenseManager, viewData, card, licenseFacade).showCurrentLicense();
        assertEquals(1, card.getComponentCount());
        return card.getComponent(0).getClass();
    }

    private static License license(boolean trial) throws Exception {
        return new License("{\"licenseNumber\":\"L-1\",\"expirationDate\":\"" + LocalDate.now().plusDays(10)
                + "\",\"type\":\"FIXED\",\"model\":\"SUBSCRIPTION\",\"trial\":" + trial + ",\"properties\":{}}", License.LicenseKind.LICENSE_KEY);
    }

    @Test
    public void eachLicenceStateHasItsCard() throws Exception {
        assertEquals(NoLicenseView.class, cardFor(new ModuleLicense(false, null)));
        assertEquals(TrialLicenseView.class, cardFor(new ModuleLicense(true, license(true))));
        assertEquals(LicenseOverview.class, cardFor(new ModuleLicense(true, license(false))));
    }

    private static boolean holds(Container container, Class<?> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) || component instanceof Container && holds((Container) component, type)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void licenceManagerOpensFromItsActionOnTheNoLicenceCard() throws Exception {
        LicenseManagerAction action = injector.getInstance(LicenseManagerAction.class);
        SwingUtilities.invokeLater(() -> action.perform(null, LicensedModule.SoapUIPro));
        LicenseManagerDialog dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof LicenseManagerDialog && window.isShowing()) {
                    dialog = (LicenseManagerDialog) window;
                }
            }
        }
        assertEquals(true, dialog != null && holds(dialog, NoLicenseView.class));
    }

    private static boolean shows(Container container, String text) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextComponent && text.equals(((JTextComponent) component).getText())
                    || component instanceof Container && shows((Container) component, text)) {
                return true;
            }
        }
        return false;
    }

    /** The desktop start with no licence opens the install wizard; unattended, on the server named by the settings. */
    @Test
    public void wizardTakesTheLicenceServerFromTheSettingsWhenUnattended() throws Exception {
        System.setProperty("licenseServerUnattended", "true");
        System.setProperty("licenseApiHost", "http://licences.local");
        System.setProperty("licenseApiPort", "1099");
        try {
            UISupport.setMainFrame(new JFrame());
            licenseFacade.init(LicenseUserInterface.UI, LicenseSource.ONLINE, new SlmSaasOidcLicenseFlowParameters());
            boolean shown = false;
            for (int i = 0; i < 100 && !shown; i++) {
                Thread.sleep(100);
                for (Window window : Window.getWindows()) {
                    shown |= window instanceof JDialog && "Install License".equals(((JDialog) window).getTitle())
                            && window.isShowing() && shows((Container) window, "http://licences.local:1099");
                }
            }
            assertEquals(true, shown);
        } finally {
            System.clearProperty("licenseServerUnattended");
        }
    }
}
