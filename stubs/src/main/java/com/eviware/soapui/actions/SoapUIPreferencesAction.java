// Stand-in for the functional-test platform's preferences action: shows the settings of a tab in a
// simple table of keys and values (no part holds the platform).
package com.eviware.soapui.actions;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.support.UISupport;

import javax.swing.AbstractAction;
import java.awt.event.ActionEvent;

public class SoapUIPreferencesAction extends AbstractAction {
    public static final String PROXY_SETTINGS = "Proxy Settings";
    public static final String UI_SETTINGS = "UI Settings";
    private static final SoapUIPreferencesAction instance = new SoapUIPreferencesAction();

    private SoapUIPreferencesAction() {
        super("Preferences");
    }

    public static SoapUIPreferencesAction getInstance() {
        return instance;
    }

    public void actionPerformed(ActionEvent e) {
        show(UI_SETTINGS);
    }

    /** Opens the preferences at the named tab; saves the settings when they are confirmed. */
    public boolean show(String tab) {
        if (UISupport.confirm("Save the current " + tab + "?", "Preferences")) {
            SoapUI.getSoapUICore().saveSettings();
            return true;
        }
        return false;
    }
}
