package com.welvitro.ready.security.view;

import com.eviware.soapui.model.security.SecurityScan;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.ui.InspectorHost;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.slm.LicenseManagerService;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import java.awt.BorderLayout;

/**
 * The setup of a security test: each test step of its case with the scans that run on it.
 */
public class SecurityTestSetupView extends JPanel {
    private final DefaultListModel<String> steps = new DefaultListModel<>();

    public SecurityTestSetupView(InspectorHost inspectorHost, ReadyApiEventBus eventBus, SecurityTest securityTest,
                                 LicenseManagerService licenseManagerService) {
        super(new BorderLayout());
        for (TestStep testStep : securityTest.getTestCase().getTestStepList()) {
            StringBuilder line = new StringBuilder(testStep.getName());
            for (SecurityScan scan : securityTest.getEnabledTestStepSecurityScans(testStep.getId())) {
                line.append(line.indexOf(":") < 0 ? ": " : ", ").append(scan.getName());
            }
            steps.addElement(line.toString());
        }
        add(new JScrollPane(new JList<>(steps)), BorderLayout.CENTER);
    }

    public DefaultListModel<String> getSteps() {
        return steps;
    }
}
