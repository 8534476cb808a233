/*
 * Keeps one long checksum in the user preferences tree under a fixed node and key. getChecksum
 * returns DEFAULT_CHECKSUM when nothing has been saved yet.
 */
package com.welvitro.ready.smartest.resource;

import java.util.prefs.Preferences;

/**
 * Reads / saves checksum to Java preferences
 */
public class DefaultChecksumProvider implements ChecksumProvider {
    private static final String preferencesNodeName = "com.welvitro.readyapi.ReadyApiTestServer";
    private static final String stateKey = "ServerState";
    /**
     * Preferences.node creates the node if it does not already exist.
     */
    private final Preferences preferences = Preferences.userRoot().node(preferencesNodeName);

    @Override
    public void saveChecksum(long checksum) {
        preferences.putLong(stateKey, checksum);
    }

    @Override
    public long getChecksum() {
        return preferences.getLong(stateKey, DEFAULT_CHECKSUM);
    }
}
