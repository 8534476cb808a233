/*
 * Keeps settings as strings keyed by Setting and notifies registered listeners when a value
 * actually changes. A value that was never set counts as an empty string for change detection and
 * for the old value passed to listeners. The map and the listener list are plain collections with
 * no locking.
 */
package com.welvitro.ready.db.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SettingsHolder {
    private Map<Setting, String> settings = new HashMap<>();
    private ArrayList<SettingHolderListener> listeners = new ArrayList<>();

    public void set(Setting setting, String value) {
        String oldValue = settings.put(setting, value);
        if(oldValue == null) {
            oldValue = "";
        }
        // Setting the same value again, or setting "" on an unset key, notifies no one.
        if(oldValue.equals(value)) {
            return;
        }

        for(SettingHolderListener settingHolderListener : listeners) {
            settingHolderListener.settingsChanged(setting, oldValue, value);
        }
    }

    public String get(Setting setting, String defaultValue) {
        String value = settings.get(setting);
        return value != null ? value : defaultValue;
    }

    public long getLong(Setting setting, long defaultValue) {
        try {
            // A missing key gives a null string, which Long.valueOf rejects with
            // NumberFormatException, so both missing and unparsable values return the default.
            return Long.valueOf(settings.get(setting));
        } catch (NumberFormatException ignore) {
            return defaultValue;
        }
    }

    public void addListener(SettingHolderListener settingHolderListener) {
        listeners.add(settingHolderListener);
    }

    public void removeListener(SettingHolderListener settingHolderListener) {
        listeners.remove(settingHolderListener);
    }
}
