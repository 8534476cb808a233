package com.welvitro.ready.security.view;

import com.eviware.soapui.security.SecurityTest;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.security.facade.SecurityTestFacade;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.FlowLayout;

/**
 * The top of a security test's panel: its name and the run and cancel buttons, which need a
 * valid licence.
 */
public class SecurityTopPanelView extends JPanel {
    private final JButton runButton = new JButton("Run");
    private final JButton cancelButton = new JButton("Cancel");

    public SecurityTopPanelView(ReadyApiEventBus eventBus, SecurityTestFacade test, SecurityTest securityTest,
                                LicenseManagerService licenseManagerService) {
        super(new FlowLayout(FlowLayout.LEFT));
        boolean licensed = licenseManagerService != null && licenseManagerService.isLicenseValid();
        runButton.setEnabled(licensed);
        cancelButton.setEnabled(licensed);
        runButton.addActionListener(e -> test.run());
        cancelButton.addActionListener(e -> test.cancel());
        add(new JLabel(securityTest.getName()));
        add(runButton);
        add(cancelButton);
    }

    public JButton getRunButton() {
        return runButton;
    }
}
