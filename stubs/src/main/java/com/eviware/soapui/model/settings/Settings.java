// Stand-in for the functional-test platform's settings (no part holds the platform).
package com.eviware.soapui.model.settings;

public interface Settings {
    String getString(String id, String defaultValue);

    void setString(String id, String value);

    boolean getBoolean(String id, boolean defaultValue);

    default boolean getBoolean(String id) {
        return getBoolean(id, false);
    }

    void setBoolean(String id, boolean value);

    long getLong(String id, long defaultValue);

    void setLong(String id, long value);

    boolean isSet(String id);

    void clearSetting(String id);

    void addSettingsListener(SettingsListener listener);

    void removeSettingsListener(SettingsListener listener);
}
