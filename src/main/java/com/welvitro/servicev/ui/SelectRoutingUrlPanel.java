// For the quick-create wizards.
package com.welvitro.servicev.ui;

import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.net.URI;

import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard step that takes the URL of the live API whose traffic the new virt records; it is passed
 * on in the wizard context under "RoutingUrl".
 */
public class SelectRoutingUrlPanel extends WizardStepPanel {
    private final JTextField urlField = new JTextField(40);

    public SelectRoutingUrlPanel() {
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Select the live API";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap, fillx", "[grow,fill]"));
        panel.add(createHeaderLabel("URL of the live API to route and record:"));
        panel.add(urlField);
        return panel;
    }

    @Override
    public boolean proceed() {
        try {
            URI uri = new URI(urlField.getText().trim());
            if (uri.getScheme() == null || uri.getHost() == null) {
                throw new IllegalArgumentException();
            }
            getContext().put("RoutingUrl", uri.toString());
            return true;
        } catch (Exception e) {
            UISupport.showErrorMessage("Enter a full URL, such as http://localhost:8080/api.");
            return false;
        }
    }
}
