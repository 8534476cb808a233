package com.welvitro.ready.core;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.monitor.TestMonitor;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.desktop.SoapUIDesktop;

/**
 * Static access to what the running program holds: workspace, settings, desktop and test monitor.
 * It hands on to the SoapUI facade, so both names give the same objects.
 */
public class ApplicationEnvironment {
    public static Workspace getWorkspace() {
        return SoapUI.getWorkspace();
    }

    public static Settings getSettings() {
        return SoapUI.getSettings();
    }

    /**
     * The proxy settings are kept with the other settings.
     */
    public static Settings getProxySettings() {
        return SoapUI.getSettings();
    }

    public static SoapUICore getSoapUICore() {
        return SoapUI.getSoapUICore();
    }

    /**
     * Without a core nothing has been read or changed, so there is nothing to save.
     */
    public static void saveSettings() {
        SoapUICore core = SoapUI.getSoapUICore();
        if (core != null) {
            core.saveSettings();
        }
    }

    public static TestMonitor getTestMonitor() {
        return SoapUI.getTestMonitor();
    }

    /** The navigator in which an item was selected last. */
    public static Navigator getNavigator() {
        return SoapUI.getNavigator();
    }

    public static SoapUIDesktop getDesktop() {
        return SoapUI.getDesktop();
    }
}
