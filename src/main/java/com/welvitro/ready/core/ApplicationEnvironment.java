package com.welvitro.ready.core;

import com.eviware.soapui.model.settings.Settings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Provisional copy for the database area: only the members it calls, settings kept in memory.
 */
public class ApplicationEnvironment {
    private static final Map<String, String> values = new ConcurrentHashMap<>();
    private static final Settings settings = new Settings() {
        @Override
        public String getString(String id, String defaultValue) {
            return values.getOrDefault(id, defaultValue);
        }

        @Override
        public boolean getBoolean(String id, boolean defaultValue) {
            return values.containsKey(id) ? Boolean.parseBoolean(values.get(id)) : defaultValue;
        }

        @Override
        public void setBoolean(String id, boolean value) {
            values.put(id, String.valueOf(value));
        }
    };

    public static Settings getSettings() {
        return settings;
    }

    public static void saveSettings() {
    }
}
