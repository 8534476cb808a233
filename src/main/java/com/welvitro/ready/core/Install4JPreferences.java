package com.welvitro.ready.core;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The installer's user preferences: the path of a licence file that the installer was given.
 */
public class Install4JPreferences {
    static final String INSTALLER_FILE = "installerFile";
    static final String TEST_SERVER_INSTALLER_FILE = "testServerInstallerFile";

    private static Preferences preferences() {
        return Preferences.userRoot().node("install4j/readyapi");
    }

    public static String getInstallerFile() {
        return preferences().get(INSTALLER_FILE, "");
    }

    public static void setInstallerFileToEmpty() throws BackingStoreException {
        clear(INSTALLER_FILE);
    }

    public static String getTestServerInstallerFile() {
        return preferences().get(TEST_SERVER_INSTALLER_FILE, "");
    }

    public static void setTestServerInstallerFileToEmpty() throws BackingStoreException {
        clear(TEST_SERVER_INSTALLER_FILE);
    }

    private static void clear(String key) throws BackingStoreException {
        Preferences preferences = preferences();
        preferences.put(key, "");
        preferences.flush();
    }
}
