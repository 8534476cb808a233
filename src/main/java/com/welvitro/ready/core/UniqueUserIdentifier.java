package com.welvitro.ready.core;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.analytics.api.UserIdentificationInformation;

import java.util.UUID;
import java.util.prefs.Preferences;

/**
 * A random id of this user on this machine, kept in the user preferences, so that analytics can
 * tell users apart without naming them.
 */
public class UniqueUserIdentifier implements UserIdentificationInformation {
    static final String USER_ID_KEY = "uniqueUserId";
    private static final UniqueUserIdentifier instance = new UniqueUserIdentifier();

    private String userId;

    public static UniqueUserIdentifier getInstance() {
        return instance;
    }

    /**
     * Reads the id from the node of the licence preferences, creating it on first use.
     */
    public synchronized void initialize(LicenseUserPreferences preferences) {
        Preferences node = Preferences.userRoot().node(UserPreferences.ROOT_NODE_NAME);
        userId = node.get(USER_ID_KEY, null);
        if (userId == null) {
            userId = UUID.randomUUID().toString();
            node.put(USER_ID_KEY, userId);
        }
    }

    @Override
    public synchronized String getUserId() {
        if (userId == null) {
            initialize(null);
        }
        return userId;
    }
}
