package com.welvitro.servicev.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.support.action.swing.ActionList;
import com.eviware.soapui.support.action.swing.ActionListBuilder;
import com.google.inject.Guice;
import com.welvitro.ready.functional.actions.FunctionalActionGroups;
import com.welvitro.ready.ui.AnnotatedActionRegistrar;
import com.welvitro.ready.ui.WizardDialog;
import com.welvitro.servicev.ServiceVContentProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.namespace.QName;

import org.junit.Test;

public class AddNewVirtActionTest {

    private static List<JTextField> fields(Container container, List<JTextField> found) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField) {
                found.add((JTextField) component);
            } else if (component instanceof Container) {
                fields((Container) component, found);
            }
        }
        return found;
    }

    private static WizardDialog waitForWizard() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof WizardDialog && window.isShowing()) {
                    return (WizardDialog) window;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("The new-virt wizard did not open");
    }

    @Test
    public void theProjectPopupAddsAVirtOfTheProjectsApisThatAnswersOnThisMachine() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WsdlProject project = new WsdlProject();
        ((WsdlInterface) project.addNewInterface("OrdersBinding", WsdlInterface.TYPE))
                .addNewOperation("GetOrder", "", "GetOrder", new QName("urn:orders", "GetOrderResponse"));
        new AnnotatedActionRegistrar(Guice.createInjector()).registerAll("com.welvitro.servicev.action", "com.welvitro.ready.functional.actions.project");
        ActionList popup = ActionListBuilder.buildActions(FunctionalActionGroups.FUNCTIONAL_MODULE_TOP_LEVEL_ENABLED_PROJECT_ACTIONS, project, true);
        Action addNewVirt = null;
        for (int i = 0; i < popup.getActionCount(); i++) {
            if (popup.getActionAt(i) != null && "New Virtual API".equals(popup.getActionAt(i).getValue(Action.NAME))) {
                addNewVirt = popup.getActionAt(i);
            }
        }
        Action action = addNewVirt;
        SwingUtilities.invokeLater(() -> action.actionPerformed(null));
        WizardDialog wizard = waitForWizard();
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> fields = fields(wizard.getContentPane(), new ArrayList<>());
            fields.get(0).setText("Orders Virt");
            fields.get(1).setText(String.valueOf(port));
            fields.get(2).setText("/orders");
            wizard.next();
        });
        assertTrue(wizard.isFinished());
        // The SOAP virt is a virt item of the module screens' navigators.
        assertTrue(new ServiceVContentProvider(null, null).accepts(project.getMockServiceByName("Orders Virt")));

        assertNull(VirtRunnerRegistry.runLocalVirt("Orders Virt", project));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/orders").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<GetOrder/></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<ns:GetOrderResponse xmlns:ns=\"urn:orders\"/>"));
            }
        } finally {
            assertNull(VirtRunnerRegistry.stopLocalVirt("Orders Virt", project));
        }
    }
}
