package com.welvitro.ready.ui.style.links;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A link that runs the start-trial action with the modules to try.
 */
public class ActivateTrialLink extends JButton {
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ActivateTrialLink(AbstractSoapUIAction startTrialAction, Workspace workspace, Object parameters) {
        super(startTrialAction.getName());
        setToolTipText(startTrialAction.getDescription());
        setForeground(GlobalStyles.ReadyApiStyles.Colors.WIZARD_LABEL_BLUE);
        setContentAreaFilled(false);
        setBorder(BorderFactory.createEmptyBorder());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(event -> startTrialAction.perform(workspace, parameters));
    }
}
