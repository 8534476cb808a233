// Provisional (written by the db helper for the quick-create wizards; the servicev helper owns it).
package com.welvitro.servicev.ui;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.WorkspaceImpl;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Last wizard step of a new virt: its name, port and path. The virt is added to the project that
 * an earlier step left in the context, else to a new project of its name.
 */
public class GenerateVirtPanel extends WizardStepPanel {
    private final boolean recordedTraffic;
    private final JTextField nameField = new JTextField("New Virt", 30);
    private final JTextField portField = new JTextField("8080", 6);
    private final JTextField pathField = new JTextField("/", 30);

    public GenerateVirtPanel(boolean recordedTraffic) {
        this.recordedTraffic = recordedTraffic;
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Generate virtual API";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap 2, fillx", "[][grow,fill]"));
        panel.add(createHeaderLabel(recordedTraffic ? "The virt records the traffic routed to the live API." : "Set up the virtual API:"), "span");
        panel.add(new JLabel("Name"));
        panel.add(nameField);
        panel.add(new JLabel("Port"));
        panel.add(portField);
        panel.add(new JLabel("Path"));
        panel.add(pathField);
        return panel;
    }

    @Override
    public boolean proceed() {
        String name = nameField.getText().trim();
        int port;
        try {
            port = Integer.parseInt(portField.getText().trim());
        } catch (NumberFormatException e) {
            UISupport.showErrorMessage("The port must be a number.");
            return false;
        }
        if (name.isEmpty() || port < 1 || port > 65535) {
            UISupport.showErrorMessage("Enter a name and a port from 1 to 65535.");
            return false;
        }
        try {
            WsdlProject project = (WsdlProject) getContext().get("project");
            if (project == null) {
                project = ((WorkspaceImpl) SoapUI.getWorkspace()).createProject(name, null);
            }
            getContext().put("virt", project.addNewMockService(name, port, pathField.getText().trim()));
            return true;
        } catch (Exception e) {
            UISupport.showErrorMessage(e);
            return false;
        }
    }
}
