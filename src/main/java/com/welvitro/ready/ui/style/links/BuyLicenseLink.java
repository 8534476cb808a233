package com.welvitro.ready.ui.style.links;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A link that runs the buy action for one licensed module.
 */
public class BuyLicenseLink extends JButton {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public BuyLicenseLink(AbstractSoapUIAction buyLicenseAction, Workspace workspace, LicensedModule licensedModule) {
        super(buyLicenseAction.getName());
        setToolTipText(buyLicenseAction.getDescription());
        setForeground(GlobalStyles.ReadyApiStyles.Colors.WIZARD_LABEL_BLUE);
        setContentAreaFilled(false);
        setBorder(BorderFactory.createEmptyBorder());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(event -> buyLicenseAction.perform(workspace, licensedModule));
    }
}
