// Stand-in for the functional-test platform's core: the settings read from and saved to the
// settings file, the action registry and the extension class loader (no part holds the platform).
package com.eviware.soapui;

import com.eviware.soapui.impl.settings.SettingsImpl;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.support.action.SoapUIActionRegistry;
import com.google.inject.ProvidedBy;
import com.google.inject.Provider;

import java.io.File;
import java.io.IOException;

@ProvidedBy(SoapUICore.CurrentCore.class)
public class SoapUICore {
    /** The program's core for injection: the one in use, made from the default settings file if none is. */
    public static class CurrentCore implements Provider<SoapUICore> {
        public SoapUICore get() {
            SoapUI.getSettings();
            return SoapUI.getSoapUICore();
        }
    }

    public static final String DEFAULT_SETTINGS_FILE = "soapui-settings.properties";

    private final SettingsImpl settings = new SettingsImpl();
    private final SoapUIActionRegistry actionRegistry = new SoapUIActionRegistry();
    private final File settingsFile;

    public SoapUICore(String settingsFile) {
        this.settingsFile = new File(settingsFile != null ? settingsFile
                : System.getProperty("user.home") + File.separator + DEFAULT_SETTINGS_FILE);
        try {
            settings.load(this.settingsFile);
        } catch (IOException e) {
            SoapUI.logError(e, "Failed to load settings from " + this.settingsFile);
        }
        SoapUI.setSoapUICore(this);
    }

    public Settings getSettings() {
        return settings;
    }

    public String getSettingsFile() {
        return settingsFile.getPath();
    }

    public String saveSettings() {
        try {
            settings.save(settingsFile);
            return settingsFile.getPath();
        } catch (IOException e) {
            SoapUI.logError(e, "Failed to save settings to " + settingsFile);
            return null;
        }
    }

    public SoapUIActionRegistry getActionRegistry() {
        return actionRegistry;
    }

    public ClassLoader getExtensionClassLoader() {
        return SoapUICore.class.getClassLoader();
    }
}
