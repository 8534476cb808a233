package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;

/**
 * Provisional copy for the database area: only the members it calls.
 */
public class ApplicationEnvironment {

    public static Workspace getWorkspace() {
        return SoapUI.getWorkspace();
    }

    public static Settings getSettings() {
        return SoapUI.getSettings();
    }

    public static void saveSettings() {
        SoapUI.getSettings();
        SoapUI.getSoapUICore().saveSettings();
    }
}
