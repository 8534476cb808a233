/*
 * Adds per-module license keys to the inherited preferences. Each public setter delegates to a
 * protected overload that takes a target Preferences node, so subclasses can repeat a write on
 * another node; every overload flushes immediately. Getters read only the inherited preferences
 * node, first check the key with the inherited hasAll helpers, and return a default when that
 * check fails.
 */
package com.eviware.soapui.support.preferences;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class UserPreferencesPro extends UserPreferences
{

	public UserPreferencesPro()
	{
		super();
	}

	public void setInstallationType(String moduleName, int type)  throws BackingStoreException
	{
		setInstallationType(preferences, moduleName, type);
	}

	protected void setInstallationType(Preferences prefs, String moduleName, int type)  throws BackingStoreException
	{
		// Key is module name plus suffix; for module "loadUI" this gives "loadUIInstallationType".
		prefs.putInt(moduleName + "InstallationType", type);
		prefs.flush();
	}

	public int getInstallationType(String moduleName)
	{
		String installationTypeKey = moduleName + "InstallationType";
		// Returns -1 as the "not set" value, both when the check fails and when the key is absent.
		if (hasAllIntProperties(installationTypeKey))
		{
			return preferences.getInt(installationTypeKey, -1);
		}
		return -1;
	}

	public String getVersionForProLicense(String moduleName)
	{
		// Prefix form; for module "loadUI" the key is "ProVersionloadUI".
		String proVersionKey = "ProVersion" + moduleName;
		if (hasAllStringProperties(proVersionKey))
		{
			// "0.0.0" is the fallback version when the key is missing.
			return preferences.get(proVersionKey, "0.0.0");
		}
		return "0.0.0";
	}

	public void setVersionForProLicense(String moduleName, String readyApiVersion) throws BackingStoreException
	{
		setVersionForProLicense(preferences, moduleName, readyApiVersion);
	}

	protected void setVersionForProLicense(Preferences prefs, String moduleName, String readyApiVersion) throws BackingStoreException
	{
		prefs.put("ProVersion" + moduleName, readyApiVersion);
		prefs.flush();
	}

	public void setTrialVersion(String moduleName, String readyApiVersion) throws BackingStoreException
	{
		setTrialVersion(preferences, moduleName, readyApiVersion);
	}

	protected void setTrialVersion(Preferences prefs, String moduleName, String readyApiVersion) throws BackingStoreException
	{
		// Same prefix pattern as the pro version, giving for example "TrialVersionloadUI".
		prefs.put("TrialVersion" + moduleName, readyApiVersion);
		prefs.flush();
	}

	public String getTrialVersion(String moduleName)
	{
		String trialVersionKey = "TrialVersion" + moduleName;
		if (hasAllStringProperties(trialVersionKey))
		{
			return preferences.get(trialVersionKey, "0.0.0");
		}
		return "0.0.0";
	}
}
