package com.welvitro.ready.ui;

import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.license.api.LicenseManagerService;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

import net.miginfocom.swing.MigLayout;

/**
 * The first dialog of a quick-start action: the user picks how to create the new item. The
 * choices can be taken only while the module's licence is valid.
 */
public class QuickStartDialog extends JDialog {
    private String selectedOption;

    public QuickStartDialog(String title, List<QuickStartOption> options, String helpLinkText, String helpUrl,
                            LicenseManagerService licenseManagerService, String description) {
        super(UISupport.getMainFrame(), title, true);
        boolean licensed = licenseManagerService != null && licenseManagerService.isLicenseValid();
        JPanel panel = new JPanel(new MigLayout("wrap 2, fillx", "[grow,fill][]"));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel(description), "span");
        for (QuickStartOption option : options) {
            if (option.isSeparated()) {
                panel.add(new JSeparator(), "span, growx");
            }
            panel.add(new JLabel("<html><b>" + option.getTitle() + "</b><br>" + option.getDescription() + "</html>"));
            JButton button = new JButton(option.getButtonText());
            button.setName(option.getTitle());
            button.setEnabled(licensed);
            button.addActionListener(e -> {
                selectedOption = option.getTitle();
                dispose();
            });
            panel.add(button);
        }
        if (!licensed) {
            panel.add(new JLabel("No valid licence for this module."), "span");
        }
        JButton helpButton = new JButton(helpLinkText);
        helpButton.setBorderPainted(false);
        helpButton.addActionListener(e -> SoapUITools.openURL(helpUrl));
        panel.add(helpButton, "span");
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
    }

    /**
     * The title of the chosen option, or null when the dialog was closed without a choice.
     */
    public String getSelectedOption() {
        return selectedOption;
    }
}
