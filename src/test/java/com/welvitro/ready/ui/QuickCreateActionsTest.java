package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.ready.virt.VirtSummaryInfo;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.ui.Navigator;
import com.sun.net.httpserver.HttpServer;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class QuickCreateActionsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @SuppressWarnings("unchecked")
    private static <T extends Component> List<T> find(Container container, Class<T> type, List<T> found) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add((T) component);
            }
            if (component instanceof Container) {
                find((Container) component, type, found);
            }
        }
        return found;
    }

    @Test
    public void quickStartChoicesStayClosedWithoutAValidLicence() throws Exception {
        ReadyApiMain.start(ReadyApiMain.createInjector(Collections.emptyList()));
        QuickStartDialog dialog = new QuickCreateVirtAction() {
            QuickStartDialog open() {
                return getQuickStartDialog();
            }
        }.open();
        try {
            List<JButton> choices = new ArrayList<>();
            for (JButton button : find(dialog.getContentPane(), JButton.class, new ArrayList<>())) {
                if (button.getName() != null) {
                    choices.add(button);
                }
            }
            assertEquals(3, choices.size());
            choices.forEach(button -> assertFalse(button.isEnabled()));
            assertNull(dialog.getSelectedOption());
        } finally {
            dialog.dispose();
        }
    }

    /** Runs the virt wizard of the option: the first step's text, then the virt's name, port and path; returns the port. */
    private static int createVirt(String option, String firstStepText, String name, String path) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WizardDialog wizard = new QuickCreateVirtAction().getWizardDialog(option);
        try {
            find(wizard.getCurrentStep(), JTextComponent.class, new ArrayList<>()).get(0).setText(firstStepText);
            wizard.next();
            List<JTextField> fields = find(wizard.getCurrentStep(), JTextField.class, new ArrayList<>());
            fields.get(0).setText(name);
            fields.get(1).setText(String.valueOf(port));
            fields.get(2).setText(path);
            wizard.next();
            assertTrue(wizard.isFinished());
        } finally {
            wizard.dispose();
        }
        return port;
    }

    private static String answer(HttpURLConnection connection, int expectedStatus) throws Exception {
        assertEquals(expectedStatus, connection.getResponseCode());
        try (InputStream in = expectedStatus < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static WsdlProject project(String name) {
        return (WsdlProject) SoapUI.getWorkspace().getProjectList().stream().filter(p -> p.getName().equals(name)).findFirst().get();
    }

    @Test
    public void virtWizardOfRestResourcesAddsAVirtThatAnswersThemOnThisMachine() throws Exception {
        Navigator navigator = new Navigator(SoapUI.getWorkspace(), null, null, null, null);
        int port = createVirt(QuickCreateVirtAction.REST_RESOURCES_OPTION, "accounts\n/accounts/{id}\n", "Accounts Virt", "/acc");
        WsdlProject project = project("Accounts Virt");
        assertNotNull("the navigator shows the virt at once", navigator.getTreePath(project.getRestMockServiceByName("Accounts Virt")));
        assertNull(VirtRunnerRegistry.runLocalVirt("Accounts Virt", project));
        try {
            VirtSummaryInfo info = VirtRunnerRegistry.getLocalVirts(project).get(0);
            assertTrue(info.isRunning());
            assertEquals(String.valueOf(port), info.getPort());
            assertEquals("{}", answer((HttpURLConnection) new URL("http://localhost:" + port + "/acc/accounts").openConnection(), 200));
            assertEquals("{}", answer((HttpURLConnection) new URL("http://localhost:" + port + "/acc/accounts/7").openConnection(), 200));
            assertTrue(answer((HttpURLConnection) new URL("http://localhost:" + port + "/acc/accounts/7/owner").openConnection(), 500)
                    .contains("Missing resource for [GET /acc/accounts/7/owner]"));
        } finally {
            assertNull(VirtRunnerRegistry.stopLocalVirt("Accounts Virt", project));
        }
        assertFalse(VirtRunnerRegistry.getLocalVirts(project).get(0).isRunning());
    }

    @Test
    public void virtWizardOfAWsdlAddsAVirtThatAnswersItsOperations() throws Exception {
        File wsdl = folder.newFile("orders.wsdl");
        Files.writeString(wsdl.toPath(), "<definitions xmlns=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:soap=\"http://schemas.xmlsoap.org/wsdl/soap/\""
                + " xmlns:tns=\"urn:orders\" targetNamespace=\"urn:orders\">"
                + "<message name=\"In\"><part name=\"body\" element=\"tns:GetOrder\"/></message>"
                + "<message name=\"Out\"><part name=\"body\" element=\"tns:GetOrderResponse\"/></message>"
                + "<portType name=\"Orders\"><operation name=\"GetOrder\"><input message=\"tns:In\"/><output message=\"tns:Out\"/></operation></portType>"
                + "<binding name=\"OrdersBinding\" type=\"tns:Orders\"><soap:binding style=\"document\" transport=\"http://schemas.xmlsoap.org/soap/http\"/>"
                + "<operation name=\"GetOrder\"><soap:operation soapAction=\"urn:GetOrder\"/></operation></binding></definitions>");
        int port = createVirt(QuickCreateVirtAction.DEFINITION_OPTION, wsdl.getPath(), "Orders Virt", "/orders");
        WsdlProject project = project("orders");
        assertNull(VirtRunnerRegistry.runLocalVirt("Orders Virt", project));
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/orders").openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/xml");
            connection.setRequestProperty("SOAPAction", "urn:GetOrder");
            connection.getOutputStream().write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>"
                    + "<o:GetOrder xmlns:o=\"urn:orders\">7</o:GetOrder></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
            assertTrue(answer(connection, 200).contains("<ns:GetOrderResponse xmlns:ns=\"urn:orders\"/>"));
        } finally {
            assertNull(VirtRunnerRegistry.stopLocalVirt("Orders Virt", project));
        }
    }

    @Test
    public void aDefinitionThatCannotBeReadAddsNoProject() throws Exception {
        List<String> errors = new ArrayList<>();
        UISupport.setDialogs(new ConsoleDialogs() {
            @Override
            public void showErrorMessage(String message) {
                errors.add(message);
            }
        });
        // A server that answers 404 to every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        WizardDialog wizard = new QuickCreateVirtAction().getWizardDialog(QuickCreateVirtAction.DEFINITION_OPTION);
        try {
            int projects = SoapUI.getWorkspace().getProjectCount();
            WizardStepPanel step = wizard.getCurrentStep();
            for (String location : List.of(new File(folder.getRoot(), "missing.wsdl").getPath(), new File(folder.getRoot(), "no-such.json").getPath(),
                    "http://localhost:" + server.getAddress().getPort() + "/nothing.json")) {
                find(step, JTextComponent.class, new ArrayList<>()).get(0).setText(location);
                wizard.next();
                assertSame(step, wizard.getCurrentStep());
                assertEquals(projects, SoapUI.getWorkspace().getProjectCount());
                assertTrue(errors.get(errors.size() - 1).contains(location));
            }
            assertEquals(3, errors.size());
        } finally {
            wizard.dispose();
            server.stop(0);
            UISupport.setDialogs(null);
        }
    }
}
