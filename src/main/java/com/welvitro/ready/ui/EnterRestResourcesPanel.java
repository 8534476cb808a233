// For the quick-create wizards.
package com.welvitro.ready.ui;

import com.eviware.soapui.support.UISupport;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

/**
 * Wizard step where the user enters REST resource paths, one a line; they are passed on in the
 * wizard context under "RestResources".
 */
public class EnterRestResourcesPanel extends WizardStepPanel {
    private final JTextArea resourcesArea = new JTextArea(12, 40);

    public EnterRestResourcesPanel() {
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Enter REST resources";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap, fill", "[grow,fill]", "[][grow,fill]"));
        panel.add(createHeaderLabel("Enter the resource paths, one a line (e.g. /users/{id}):"));
        panel.add(new JScrollPane(resourcesArea));
        return panel;
    }

    @Override
    public boolean proceed() {
        List<String> resources = new ArrayList<>();
        for (String line : resourcesArea.getText().split("\\R")) {
            if (!line.trim().isEmpty()) {
                resources.add(line.trim().startsWith("/") ? line.trim() : "/" + line.trim());
            }
        }
        if (resources.isEmpty()) {
            UISupport.showErrorMessage("Enter at least one resource path.");
            return false;
        }
        getContext().put("RestResources", resources);
        return true;
    }
}
