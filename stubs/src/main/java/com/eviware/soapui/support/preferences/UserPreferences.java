// Stand-in for the functional-test platform's user preferences: java.util.prefs nodes of this user
// (no part holds the platform).
package com.eviware.soapui.support.preferences;

import com.welvitro.ready.license.ui.beans.UserData;

import java.util.HashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferences {
    public static String ROOT_NODE_NAME = "com.welvitro.ready.ui.ReadyApiMain";
    private static final String ACTIVATION_PREFIX = "licenseActivation_";

    protected Preferences preferences;

    public UserPreferences() {
        preferences = Preferences.userRoot().node(ROOT_NODE_NAME);
    }

    /** Whether every key names a stored number. */
    protected boolean hasAllIntProperties(String... keys) {
        for (String key : keys) {
            String value = preferences.get(key, null);
            if (value == null || !value.matches("-?\\d+")) {
                return false;
            }
        }
        return true;
    }

    /** Whether every key names a stored value. */
    protected boolean hasAllStringProperties(String... keys) {
        for (String key : keys) {
            if (preferences.get(key, null) == null) {
                return false;
            }
        }
        return true;
    }

    public UserData getUserData() {
        return new UserData(preferences.node("UserData").get("email", ""));
    }

    public void saveUserData(UserData userData) {
        saveUserData(preferences.node("UserData"), userData);
    }

    protected void saveUserData(Preferences node, UserData userData) {
        node.put("email", userData.getEmail() == null ? "" : userData.getEmail());
    }

    public String getKeyData() {
        return preferences.get("keyData", null);
    }

    public boolean getShowProReminderOnStartup(String moduleName) {
        return preferences.getBoolean(moduleName + "ShowProReminder", true);
    }

    public void setShowProReminderOnStartup(String moduleName, boolean show) throws BackingStoreException {
        setShowProReminderOnStartup(preferences, moduleName, show);
    }

    protected void setShowProReminderOnStartup(Preferences node, String moduleName, boolean show) throws BackingStoreException {
        node.putBoolean(moduleName + "ShowProReminder", show);
        node.flush();
    }

    public String getLatestSoapUIFloatingLicense() {
        return preferences.get("latestFloatingLicense", null);
    }

    public void setLatestSoapUIFloatingLicense(String licenseModuleName) {
        setLatestSoapUIFloatingLicense(preferences, licenseModuleName);
    }

    protected void setLatestSoapUIFloatingLicense(Preferences node, String licenseModuleName) {
        node.put("latestFloatingLicense", licenseModuleName);
    }

    public String getLicenseActivationInfo(String licenseModuleName) {
        return preferences.get(ACTIVATION_PREFIX + licenseModuleName, null);
    }

    public void setLicenseActivationInfo(String licenseModuleName, String key) {
        setLicenseActivationInfo(preferences, licenseModuleName, key);
    }

    protected void setLicenseActivationInfo(Preferences node, String licenseModuleName, String key) {
        node.put(ACTIVATION_PREFIX + licenseModuleName, key);
    }

    public void clearLicenseActivationInfo(String licenseModuleName) {
        clearLicenseActivationInfo(preferences, licenseModuleName);
    }

    protected void clearLicenseActivationInfo(Preferences node, String licenseModuleName) {
        node.remove(ACTIVATION_PREFIX + licenseModuleName);
    }

    /** Whether an offline activation of the licence number waits for its answer. */
    public boolean hasPendingOfflineActivation(String licenseNumber) {
        return preferences.get("pendingOfflineActivation_" + licenseNumber, null) != null;
    }

    public Set<String> getActivationEmails() {
        Set<String> emails = new HashSet<>();
        String stored = preferences.get("activationEmails", "");
        for (String email : stored.split(",")) {
            if (!email.trim().isEmpty()) {
                emails.add(email.trim());
            }
        }
        return emails;
    }

    public String getLicenseSource() {
        return preferences.get("licenseSource", "ONLINE");
    }

    public void setLicenseSource(String licenseSource) {
        preferences.put("licenseSource", licenseSource);
    }

    public String getFloatingLicenseServerUrl() {
        return preferences.get("floatingLicenseServerUrl", "");
    }

    public void setFloatingLicenseServerUrl(String url) {
        preferences.put("floatingLicenseServerUrl", url);
    }

    public void setInstallationType(String moduleName, int type) throws BackingStoreException {
        preferences.putInt(moduleName + "InstallationType", type);
        preferences.flush();
    }

    public int getInstallationType(String moduleName) {
        return preferences.getInt(moduleName + "InstallationType", -1);
    }

    public String getVersionForProLicense(String moduleName) {
        return preferences.get("ProVersion" + moduleName, "0.0.0");
    }

    public void setVersionForProLicense(String moduleName, String version) throws BackingStoreException {
        preferences.put("ProVersion" + moduleName, version);
        preferences.flush();
    }

    public void setTrialVersion(String moduleName, String version) throws BackingStoreException {
        preferences.put("TrialVersion" + moduleName, version);
        preferences.flush();
    }

    public String getTrialVersion(String moduleName) {
        return preferences.get("TrialVersion" + moduleName, "0.0.0");
    }
}
