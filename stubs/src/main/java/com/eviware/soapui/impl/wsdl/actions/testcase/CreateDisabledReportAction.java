// Stand-in for the functional-test platform's report action shown when reporting is turned off in
// the settings (no part holds the platform): it tells so.
package com.eviware.soapui.impl.wsdl.actions.testcase;

import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class CreateDisabledReportAction extends AbstractAction {
    public CreateDisabledReportAction() {
        putValue(SMALL_ICON, UISupport.createImageIcon("/report.png"));
        putValue(SHORT_DESCRIPTION, "Reporting is disabled in the settings");
    }

    public void actionPerformed(ActionEvent e) {
        UISupport.showInfoMessage("Reporting is disabled (\"Disable Reporting\" in the settings)");
    }
}
