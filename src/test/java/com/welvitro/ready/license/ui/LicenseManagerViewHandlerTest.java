package com.welvitro.ready.license.ui;

import com.google.inject.Guice;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.LicenseUserInterface;
import com.welvitro.ready.license.slm.saas.SlmSaasOidcLicenseFlowParameters;
import com.welvitro.ready.license.ui.wizard.install.LicenseSource;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.views.NoLicenseView;

import java.awt.Container;
import java.awt.Component;
import java.awt.Window;
import java.awt.GraphicsEnvironment;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JDialog;
import javax.swing.text.JTextComponent;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeFalse;

/**
 * The licence manager on its no-licence card and the install wizard, opened from what opens them
 * with no licence; the screens stay open (closing the licence manager with no licence ends the
 * program), the licence manager before the wizard.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseManagerViewHandlerTest {
    private static LicenseFacade licenseFacade;
    private static com.google.inject.Injector injector;

    @BeforeClass
    public static void startLicenseModule() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        System.setProperty("user.home", Files.createTempDirectory("licence-home").toString());
        System.setProperty("licenseMacAddressProbeHost", "localhost");
        injector = Guice.createInjector(new LicenseModule());
        licenseFacade = injector.getInstance(LicenseFacade.class);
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
