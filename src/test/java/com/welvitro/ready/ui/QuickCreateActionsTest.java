package com.welvitro.ready.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.ready.virt.VirtRunnerRegistry;
import com.eviware.soapui.ready.virt.VirtSummaryInfo;
import com.welvitro.ready.ui.actions.file.QuickCreateVirtAction;

import java.awt.Component;
import java.awt.Container;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Test;

public class QuickCreateActionsTest {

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

    @Test
    public void virtWizardAddsAVirtThatRunsOnThisMachine() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        WizardDialog wizard = new QuickCreateVirtAction().getWizardDialog(QuickCreateVirtAction.REST_RESOURCES_OPTION);
        try {
            find(wizard.getCurrentStep(), JTextComponent.class, new ArrayList<>()).get(0).setText("users\n/orders/{id}\n");
            wizard.next();
            List<JTextField> fields = find(wizard.getCurrentStep(), JTextField.class, new ArrayList<>());
            fields.get(0).setText("Orders Virt");
            fields.get(1).setText(String.valueOf(port));
            fields.get(2).setText("/orders");
            wizard.next();
            assertTrue(wizard.isFinished());
        } finally {
            wizard.dispose();
        }

        WsdlProject project = (WsdlProject) SoapUI.getWorkspace().getProjectList().stream()
                .filter(p -> p.getName().equals("Orders Virt")).findFirst().get();
        assertNull(VirtRunnerRegistry.runLocalVirt("Orders Virt", project));
        try {
            VirtSummaryInfo info = VirtRunnerRegistry.getLocalVirts(project).get(0);
            assertTrue(info.isRunning());
            assertEquals(String.valueOf(port), info.getPort());
            HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:" + port + "/orders").openConnection();
            assertTrue(connection.getResponseCode() > 0);
        } finally {
            assertNull(VirtRunnerRegistry.stopLocalVirt("Orders Virt", project));
        }
        assertFalse(VirtRunnerRegistry.getLocalVirts(project).get(0).isRunning());
    }
}
