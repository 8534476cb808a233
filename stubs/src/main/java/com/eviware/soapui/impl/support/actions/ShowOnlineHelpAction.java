// Stand-in for the functional-test platform's help action (no part holds the platform): opens the
// help page of a path under the help site.
package com.eviware.soapui.impl.support.actions;

import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowOnlineHelpAction extends AbstractAction {
    private final String helpPath;

    public ShowOnlineHelpAction(String helpPath) {
        this.helpPath = helpPath;
        putValue(SMALL_ICON, UISupport.createImageIcon("/help.png"));
        putValue(SHORT_DESCRIPTION, "Show online help");
    }

    public void actionPerformed(ActionEvent e) {
        SoapUITools.openURL(UISupport.HELP_URL_ROOT + helpPath);
    }
}
