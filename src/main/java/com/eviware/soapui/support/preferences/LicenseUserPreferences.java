/*
 * Stores license-related user settings through java.util.prefs. Each overridden setter first lets
 * the superclass write to its own node, then repeats the same write on additionalPreferences, so
 * both locations hold the same values. The SLM data and key id byte arrays, the SLM-preferred
 * flag, the license source and the floating server URL live only in mainPreferences, which is
 * always the GUI root node. Every change or removal of the SLM data or key id also records a
 * local-time timestamp under a matching key.
 */
package com.eviware.soapui.support.preferences;

import com.welvitro.ready.license.slm.SlmConsts;
import com.welvitro.ready.license.ui.beans.UserData;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseUserPreferences extends UserPreferencesPro
{

	private static final String GUI_ROOT_NODE_NAME = "com.welvitro.ready.ui.ReadyApiMain";
	private static final String RUNNER_ROOT_NODE_NAME = "com.eviware.soapui.SoapUI";
	private static final String SML_DATA_KEY = "smlData";
	private static final String IS_SML_PREFERRED_KEY = "isSlmPreferred";
	private static final String SML_KEY_ID = "smlKid";
	private static final String SML_KEY_TIMESTAMP = "smlKidTimestamp";
	private static final String SML_DATA_TIMESTAMP = "smlDataTimestamp";
	/**
	 * Second-precision local time with no zone, for example year-month-day then
	 * hours:minutes:seconds on a 24-hour clock.
	 */
	private static final DateTimeFormatter FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final Logger LOGGER = LoggerFactory.getLogger(LicenseUserPreferences.class);
	private static final Logger licenseLog = LoggerFactory.getLogger(SlmConsts.LICENSE_LOG_NAME);

	// always persisting it in the usual root node for user preferences
	protected Preferences mainPreferences = Preferences.userRoot().node(GUI_ROOT_NODE_NAME);

	//In GUI we are persisting in 2 locations, for runner we only persist in the main location (which in this case is used by the runner)
	protected Preferences additionalPreferences;
	/**
	 * Child node "UserData" under additionalPreferences; saveUserData mirrors user data here.
	 */
	protected Preferences additionalUserDataNode;

	/**
	 * The inherited ROOT_NODE_NAME picks the mode. In the GUI the mirror target is the runner root
	 * node. Otherwise additionalPreferences is the very same object as mainPreferences, so
	 * mirrored writes land in the GUI node.
	 */
	public LicenseUserPreferences()
	{
		if(ROOT_NODE_NAME.equals(GUI_ROOT_NODE_NAME)) //GUI
		{
			additionalPreferences = Preferences.userRoot().node(RUNNER_ROOT_NODE_NAME);
		}
		else //Runner
		{
			additionalPreferences = mainPreferences;
		}
		additionalUserDataNode = additionalPreferences.node("UserData");
	}

	@Override
	public void setInstallationType(String moduleName, int type) throws BackingStoreException
	{
		super.setInstallationType(moduleName, type);
		// Runs only after the superclass write succeeds; if that write throws
		// BackingStoreException, the mirror write is skipped. The same order holds for the other
		// mirrored setters below.
		setInstallationType(additionalPreferences, moduleName, type);
	}

	@Override
	public void setVersionForProLicense(String moduleName, String readyApiVersion) throws BackingStoreException
	{
		super.setVersionForProLicense(moduleName, readyApiVersion);
		setVersionForProLicense(additionalPreferences, moduleName, readyApiVersion);
	}

	@Override
	public void setTrialVersion(String moduleName, String readyApiVersion) throws BackingStoreException
	{
		super.setTrialVersion(moduleName, readyApiVersion);
		setTrialVersion(additionalPreferences, moduleName, readyApiVersion);
	}

	@Override
	public void saveUserData(UserData userData)
	{
		super.saveUserData(userData);
		saveUserData(additionalUserDataNode, userData);
	}

	@Override
	public void setShowProReminderOnStartup(String moduleName, boolean showProReminder) throws BackingStoreException
	{
		super.setShowProReminderOnStartup(moduleName, showProReminder);
		setShowProReminderOnStartup(additionalPreferences, moduleName, showProReminder);
	}

	@Override
	public void setLatestSoapUIFloatingLicense(String licenseModuleName)
	{
		super.setLatestSoapUIFloatingLicense(licenseModuleName);
		setLatestSoapUIFloatingLicense(additionalPreferences, licenseModuleName);
	}

	@Override
	public void setLicenseActivationInfo(String licenseModuleName, String key)
	{
		super.setLicenseActivationInfo(licenseModuleName, key);
		setLicenseActivationInfo(additionalPreferences, licenseModuleName, key);
	}

	@Override
	public void clearLicenseActivationInfo(String licenseModuleName)
	{
		super.clearLicenseActivationInfo(licenseModuleName);
		clearLicenseActivationInfo(additionalPreferences, licenseModuleName);
	}

	@Override
	public String getLicenseSource() {
		// Falls back to "ONLINE" when no source was ever stored.
		return mainPreferences.get("licenseSource", "ONLINE");
	}

	@Override
	public void setLicenseSource(String licenseSource) {
		mainPreferences.put("licenseSource", licenseSource);
	}

	@Override
	public String getFloatingLicenseServerUrl()
	{
		// Returns an empty string when no URL is stored.
		return mainPreferences.get("floatingLicenseServerUrl", "");
	}

	public byte[] getSlmData()
	{
		// Returns null when nothing is stored, and also when the stored value is not valid Base64,
		// as getByteArray defines.
		return mainPreferences.getByteArray(SML_DATA_KEY, null);
	}

	public void setSmlData(byte[] smlData) throws BackingStoreException
	{
		// The timestamp is written before the data, so the flush below commits both keys at once;
		// flush throws BackingStoreException when the store can't be written.
		setSmlTimestampFor(SML_DATA_TIMESTAMP);
		mainPreferences.putByteArray(SML_DATA_KEY, smlData);
		mainPreferences.flush();
	}

	public byte[] getSlmKid()
	{
		return mainPreferences.getByteArray(SML_KEY_ID, null);
	}

	public void setSmlKid(byte[] smlKid) throws BackingStoreException
	{
		setSmlTimestampFor(SML_KEY_TIMESTAMP);
		mainPreferences.putByteArray(SML_KEY_ID, smlKid);
		mainPreferences.flush();
	}

	/**
	 * Shared by the setters and removers, so each change to SLM data or key id leaves a time under
	 * its own key, readable through the timestamp getters.
	 */
	private void setSmlTimestampFor(String key)
	{
		String timestamp = getCurrentTimestamp();
		mainPreferences.put(key, timestamp);
		LOGGER.debug("{} has changed and new timestamp is set: {}", key, timestamp);
	}

	public String getSmlKidTimestamp()
	{
		// "<no value>" is returned as a readable marker when no key id change was ever recorded.
		return mainPreferences.get(SML_KEY_TIMESTAMP, "<no value>");
	}

	public Object getSmlDataTimestamp()
	{
		return mainPreferences.get(SML_DATA_TIMESTAMP, "<no value>");
	}

	private String getCurrentTimestamp()
	{
		return FORMATTER.format(LocalDateTime.now());
	}

	public void removeSmlData()
	{
		// Removal and its new timestamp are not flushed here, unlike the setters.
		licenseLog.debug("Remove SLM data at: {}", getCurrentTimestamp());
		mainPreferences.remove(SML_DATA_KEY);
		setSmlTimestampFor(SML_DATA_TIMESTAMP);
	}

	public void removeSmlKid()
	{
		licenseLog.debug("Remove SLM kid data at: {}", getCurrentTimestamp());
		mainPreferences.remove(SML_KEY_ID);
		setSmlTimestampFor(SML_KEY_TIMESTAMP);
	}

	public boolean isSlmPreferred()
	{
		// Defaults to false when the flag was never stored.
		return mainPreferences.getBoolean(IS_SML_PREFERRED_KEY, false);
	}

	public void setSlmPreferred(boolean isSlmPreferred)
	{
		mainPreferences.putBoolean(IS_SML_PREFERRED_KEY, isSlmPreferred);
	}
}
