// Stand-in for the functional-test platform's settings listener (no part holds the platform).
package com.eviware.soapui.model.settings;

public interface SettingsListener {
    void settingChanged(String name, String newValue, String oldValue);

    void settingsReloaded();
}
