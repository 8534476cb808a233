/*
 * Mirrors license settings into a second Java Preferences node and adds storage for SLM byte
 * arrays, a key-ID timestamp and a preference flag. The constructor picks the mirror node once.
 * Each override calls the superclass method first, then the inherited overload that takes an
 * explicit node, passing the mirror node or its UserData child. The SLM accessors read and write
 * only the main node.
 */
package com.welvitro.ready.support.preferences;

import com.eviware.soapui.support.preferences.UserPreferencesPro;
import com.welvitro.ready.license.ui.beans.UserData;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUserPreferences extends UserPreferencesPro {
    private static final String MAIN_NODE_NAME = "com.welvitro.ready.ui.ReadyApiMain";
    private static final String SOAPUI_NODE_NAME = "com.eviware.soapui.SoapUI";
    private static final String SML_DATA_KEY = "smlData";
    private static final String IS_SLM_PREFERRED_KEY = "isSlmPreferred";
    private static final String SML_KID_KEY = "smlKid";
    private static final String SML_KID_TIMESTAMP_KEY = "smlKidTimestamp";

    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUserPreferences.class);

    /**
     * Always the node named by MAIN_NODE_NAME, whatever ROOT_NODE_NAME is, so SLM values land
     * there in every configuration.
     */
    protected Preferences mainPreferences;
    /**
     * Either the SoapUI node or the very same object as mainPreferences, so mirrored writes may
     * target the main node.
     */
    protected Preferences additionalPreferences;
    protected Preferences additionalUserDataNode;

    public LicenseUserPreferences() {
        // when the root node is the ReadyAPI one, settings are also written to the SoapUI node
        mainPreferences = Preferences.userRoot().node(MAIN_NODE_NAME);
        // When the root is the ReadyAPI node, each setting goes to the root via super and again to
        // the SoapUI node. Otherwise the second write goes to the ReadyAPI node.
        if (ROOT_NODE_NAME.equals(MAIN_NODE_NAME)) {
            additionalPreferences = Preferences.userRoot().node(SOAPUI_NODE_NAME);
        } else {
            additionalPreferences = mainPreferences;
        }
        // Preferences.node creates this child if it does not exist yet. Only saveUserData writes
        // here.
        additionalUserDataNode = additionalPreferences.node("UserData");
    }

    @Override
    public void setInstallationType(String productName, int installationType) throws BackingStoreException {
        super.setInstallationType(productName, installationType);
        // The same pattern runs through the overrides below. If super throws
        // BackingStoreException, the mirror write is skipped.
        setInstallationType(additionalPreferences, productName, installationType);
    }

    @Override
    public void setVersionForProLicense(String productName, String version) throws BackingStoreException {
        super.setVersionForProLicense(productName, version);
        setVersionForProLicense(additionalPreferences, productName, version);
    }

    @Override
    public void setTrialVersion(String productName, String version) throws BackingStoreException {
        super.setTrialVersion(productName, version);
        setTrialVersion(additionalPreferences, productName, version);
    }

    @Override
    public void saveUserData(UserData savedData) {
        super.saveUserData(savedData);
        saveUserData(additionalUserDataNode, savedData);
    }

    @Override
    public void setShowProReminderOnStartup(String productName, boolean showProReminder) throws BackingStoreException {
        super.setShowProReminderOnStartup(productName, showProReminder);
        setShowProReminderOnStartup(additionalPreferences, productName, showProReminder);
    }

    @Override
    public void setLatestSoapUIFloatingLicense(String licenseKey) {
        super.setLatestSoapUIFloatingLicense(licenseKey);
        setLatestSoapUIFloatingLicense(additionalPreferences, licenseKey);
    }

    @Override
    public void setLicenseActivationInfo(String id, String info) {
        super.setLicenseActivationInfo(id, info);
        setLicenseActivationInfo(additionalPreferences, id, info);
    }

    @Override
    public void clearLicenseActivationInfo(String keyToClear) {
        super.clearLicenseActivationInfo(keyToClear);
        clearLicenseActivationInfo(additionalPreferences, keyToClear);
    }

    public byte[] getSlmData() {
        // Returns null when nothing is stored or the stored string is not valid Base64.
        return mainPreferences.getByteArray(SML_DATA_KEY, null);
    }

    public void setSmlData(byte[] smlData) throws BackingStoreException {
        mainPreferences.putByteArray(SML_DATA_KEY, smlData);
        // Flush pushes pending changes to the backing store and reports failure as
        // BackingStoreException. The remove and flag setters below do not flush.
        mainPreferences.flush();
    }

    public byte[] getSlmKid() {
        return mainPreferences.getByteArray(SML_KID_KEY, null);
    }

    public void setSmlKid(byte[] smlKid) throws BackingStoreException {
        // The timestamp is written before the key, so the single flush below persists both. The
        // timestamp changes even when the same key is stored again.
        updateSmlKidTimestamp();
        mainPreferences.putByteArray(SML_KID_KEY, smlKid);
        mainPreferences.flush();
    }

    private void updateSmlKidTimestamp() {
        String timestamp = currentTimestamp();
        mainPreferences.put(SML_KID_TIMESTAMP_KEY, timestamp);
        LOGGER.debug("SML Key ID has changed and new timestamp is set: {}", timestamp);
    }

    public String getSmlKidTimestamp() {
        // Returns an empty string until setSmlKid has run once.
        return mainPreferences.get(SML_KID_TIMESTAMP_KEY, "");
    }

    private String currentTimestamp() {
        // Local wall-clock time with no zone, at second precision and in 24-hour format.
        return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(LocalDateTime.now());
    }

    public void removeSmlData() {
        mainPreferences.remove(SML_DATA_KEY);
    }

    public void removeSmlKid() {
        mainPreferences.remove(SML_KID_KEY);
    }

    public boolean isSlmPreferred() {
        // Defaults to false when the flag was never written.
        return mainPreferences.getBoolean(IS_SLM_PREFERRED_KEY, false);
    }

    public void setSlmPreferred(boolean isSlmPreferred) {
        mainPreferences.putBoolean(IS_SLM_PREFERRED_KEY, isSlmPreferred);
    }
}
