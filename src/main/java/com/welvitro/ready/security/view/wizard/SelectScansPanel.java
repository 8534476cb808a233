// For the quick-create wizards.
package com.welvitro.ready.security.view.wizard;

import com.eviware.soapui.support.SecurityScanUtil;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.WizardStepPanel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Last wizard step of a new security test: the scans to run, passed on in the wizard context under
 * "SecurityScans".
 */
public class SelectScansPanel extends WizardStepPanel {
    private final List<JCheckBox> scanBoxes = new ArrayList<>();

    public SelectScansPanel() {
        doBuild();
    }

    @Override
    public String getStepName() {
        return "Select security scans";
    }

    @Override
    protected Component build() {
        JPanel panel = new JPanel(new MigLayout("wrap"));
        panel.add(createHeaderLabel("Select the scans of the new security test:"));
        for (String scanName : SecurityScanUtil.getAllSecurityScanNames(false)) {
            JCheckBox box = new JCheckBox(scanName, true);
            scanBoxes.add(box);
            panel.add(box);
        }
        return panel;
    }

    @Override
    public boolean proceed() {
        List<String> scans = new ArrayList<>();
        for (JCheckBox box : scanBoxes) {
            if (box.isSelected()) {
                scans.add(box.getText());
            }
        }
        if (scans.isEmpty()) {
            UISupport.showErrorMessage("Select at least one scan.");
            return false;
        }
        getContext().put("SecurityScans", scans);
        return true;
    }
}
