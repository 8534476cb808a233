/*
 * Stores per-key installation types and trial and pro version strings in the current user's Java
 * preferences node. Each write is flushed so the value reaches the backing store at once. Readers
 * fall back to -1 for a missing installation type and to DEFAULT_VERSION for a missing version.
 * Installation-type keys get the suffix appended, while version keys get the prefix prepended.
 */
package com.welvitro.ready.license.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferences {
    /**
     * This field is public and non-final, so assigning it before construction changes which node
     * later instances open.
     */
    public static String ROOT_NODE_NAME = "com.welvitro.ready.ui.ReadyApiMain";
    static final String INSTALLATION_TYPE = "InstallationType";
    static final String TRIAL_VERSION = "TrialVersion";
    static final String PRO_VERSION = "ProVersion";
    public static final String DEFAULT_VERSION = "0.0.0";

    private Preferences preferences;

    public UserPreferences() {
        preferences = Preferences.userRoot().node(ROOT_NODE_NAME);
    }

    public void setInstallationType(String installationTypeKey, int installationType) throws BackingStoreException {
        preferences.putInt(installationTypeKey + INSTALLATION_TYPE, installationType);
        // flush may throw BackingStoreException, and each setter passes it on to its caller.
        preferences.flush();
    }

    public int getInstallationType(String installationTypeKey) {
        String installationKey = installationTypeKey + INSTALLATION_TYPE;
        // The check reads with -1 as its default, so a stored -1 cannot be told apart from a
        // missing value; either way the result is -1.
        if (hasAllIntProperties(installationKey)) {
            return preferences.getInt(installationKey, -1);
        } else {
            return -1;
        }
    }

    public String getVersionForProLicense(String proVersionKey) {
        String proKey = PRO_VERSION + proVersionKey;
        // For example, key X reads ProVersionX and yields "0.0.0" when it is unset.
        if (hasAllStringProperties(proKey)) {
            return preferences.get(proKey, DEFAULT_VERSION);
        } else {
            return DEFAULT_VERSION;
        }
    }

    public void setVersionForProLicense(String proVersionKey, String readyApiVersion) throws BackingStoreException {
        preferences.put(PRO_VERSION + proVersionKey, readyApiVersion);
        preferences.flush();
    }

    /**
     * Writes under TrialVersion plus the key, which is the same name getTrialVersion reads.
     */
    public void setTrialVersion(String proVersionKey, String readyApiVersion) throws BackingStoreException {
        preferences.put(TRIAL_VERSION + proVersionKey, readyApiVersion);
        preferences.flush();
    }

    public String getTrialVersion(String trialVersionKey) {
        String trialKey = TRIAL_VERSION + trialVersionKey;
        if (hasAllStringProperties(trialKey)) {
            return preferences.get(trialKey, DEFAULT_VERSION);
        } else {
            return DEFAULT_VERSION;
        }
    }

    private boolean hasAllStringProperties(String... propertyNames) {
        return hasAllStringProperties(preferences, propertyNames);
    }

    private boolean hasAllStringProperties(Preferences userPreferences, String... propertyNames) {
        for (String propertyName : propertyNames) {
            // Returns false at the first name that has no value; given no names at all, it returns
            // true.
            if (userPreferences.get(propertyName, null) == null) {
                return false;
            }
        }
        return true;
    }

    private boolean hasAllIntProperties(String... propertyNames) {
        for (String propertyName : propertyNames) {
            if (preferences.getInt(propertyName, -1) == -1) {
                return false;
            }
        }
        return true;
    }

}
