// Stand-in for the functional-test platform's settings: held in memory, loaded from and saved to a
// properties file (no part holds the platform).
package com.eviware.soapui.impl.settings;

import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.settings.SettingsListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class SettingsImpl implements Settings {
    private final Properties values = new Properties();
    private final List<SettingsListener> listeners = new CopyOnWriteArrayList<>();

    public SettingsImpl() {
    }

    public synchronized String getString(String id, String defaultValue) {
        return values.getProperty(id, defaultValue);
    }

    public void setString(String id, String value) {
        String old;
        synchronized (this) {
            old = value == null ? (String) values.remove(id) : (String) values.setProperty(id, value);
        }
        if (!Objects.equals(old, value)) {
            for (SettingsListener listener : listeners) {
                listener.settingChanged(id, value, old);
            }
        }
    }

    public boolean getBoolean(String id, boolean defaultValue) {
        String value = getString(id, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public void setBoolean(String id, boolean value) {
        setString(id, String.valueOf(value));
    }

    public long getLong(String id, long defaultValue) {
        try {
            String value = getString(id, null);
            return value == null ? defaultValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setLong(String id, long value) {
        setString(id, String.valueOf(value));
    }

    public synchronized boolean isSet(String id) {
        return values.containsKey(id);
    }

    public void clearSetting(String id) {
        setString(id, null);
    }

    public void addSettingsListener(SettingsListener listener) {
        listeners.add(listener);
    }

    public void removeSettingsListener(SettingsListener listener) {
        listeners.remove(listener);
    }

    public void load(File file) throws IOException {
        synchronized (this) {
            values.clear();
            if (file.exists()) {
                try (InputStream in = Files.newInputStream(file.toPath())) {
                    values.load(in);
                }
            }
        }
        for (SettingsListener listener : listeners) {
            listener.settingsReloaded();
        }
    }

    public synchronized void save(File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream out = Files.newOutputStream(file.toPath())) {
            values.store(out, null);
        }
    }
}
