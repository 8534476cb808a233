/*
 * Holds shared licensing constants and small helpers. The constants are license property names,
 * the algorithm label handed to LicenseReader, and support links; the helpers compare major.minor
 * versions. A single static UserPreferences object backs the per-module preference lookups, each
 * keyed by the module's enum name.
 */
package com.welvitro.ready.license.util;

import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.prefs.BackingStoreException;

public class LicenseUtil {

	public final static String LICENSE_PROPERTY_EMAIL = "EMail";
	public final static String LICENSE_PROPERTY_SALES_FORCE_ID = "SalesForceID";
	public final static String LICENSE_PROPERTY_USER = "User";
	public final static String LICENSE_PROPERTY_FIRST_NAME = "pr.firstName";
	public final static String LICENSE_PROPERTY_LAST_NAME = "pr.lastName";
	public final static String LICENSE_PROPERTY_COMPANY = "Company";
	public final static String LICENSE_PROPERTY_PRODUCT_ID = "ProductID";
	public final static String LICENSE_PROPERTY_PRODUCT_VERSION = "ProductVersion";
	public final static String LICENSE_PROPERTY_SKIP_INTERACTION = "SkipUserInteraction";
	public final static String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
	
	public final static String SECURITY_ALGORITHM_RSA_512 = "RSA - SunJCE - 512";
	
	public final static String REGEX_DOT = "\\.";
	
	public static final String SUPPORT_LINK = "https://support.licensing.example/message/?prod=ReadyAPI";
	
	/**
	 * Shared and mutable: every caller in the process reads and writes this same preferences
	 * object.
	 */
	public static UserPreferences userPreferences = new UserPreferences();
	
	
	/**
	 * BackingStoreException is swallowed, so the caller is never told that a save failed.
	 */
	public static void saveInstallationType(LicensedModule licensedModule, int installationType){
		try {
			userPreferences.setInstallationType(licensedModule.name(), installationType);
		}catch(BackingStoreException e){}
	}

	public static String getCommonSupportLink(){
		return "http://docs.licensing.example/about/licenses/troubleshooting/";
	}
	
	/**
	 * True when the strings are equal or when the major and minor parts match. For example,
	 * "3.1.0" and "3.1.5" match, but "3.2" and "3.1" do not. Unless the strings are equal, both
	 * need at least two numeric dot-separated parts or parsing throws.
	 */
	private static boolean isLicenseInstalled(String previousVersion, String currentVersion) {
		if(currentVersion.equals(previousVersion)){
			return true;
		}
		
		int currentMajorVersion = getMajorVersion(currentVersion);
		int currentMinorVersion = getMinorVersion(currentVersion);
		
		int previousMajorVersion = getMajorVersion(previousVersion);
		int previousMinorVersion = getMinorVersion(previousVersion);
		
		return (currentMajorVersion == previousMajorVersion) && (currentMinorVersion == previousMinorVersion);
	}
	
	private static int getMajorVersion(String fullVersion) {
		// REGEX_DOT escapes the dot because split takes a regex; a non-numeric part throws
		// NumberFormatException.
		String[] versionParts = fullVersion.split(REGEX_DOT);
		return Integer.valueOf(versionParts[0]);
	}
	
	private static int getMinorVersion(String fullVersion) {
		String[] versionParts = fullVersion.split(REGEX_DOT);
		// A version without a dot has no second part and throws ArrayIndexOutOfBoundsException.
		return Integer.valueOf(versionParts[1]);
	}
	
	/**
	 * Only the major and minor parts count. "3.2.0" against "3.1.9" gives true, "4.0" against
	 * "3.9" gives true, and "3.1.5" against "3.1.0" gives false because patch parts are ignored.
	 */
	public static boolean isCurrentVersionGreaterThan(String currentVersion, String previousVersion) {
		if(currentVersion.equals(previousVersion)) {
			return false;
		}
		
		int currentMajorVersion = getMajorVersion(currentVersion);
		int currentMinorVersion = getMinorVersion(currentVersion);
		
		int previousMajorVersion = getMajorVersion(previousVersion);
		int previousMinorVersion = getMinorVersion(previousVersion);
		
		boolean isMajorRelease = currentMajorVersion > previousMajorVersion;
		boolean isMinorRelease = (currentMajorVersion == previousMajorVersion) && (currentMinorVersion > previousMinorVersion);
		
		return isMajorRelease || isMinorRelease;
	}
	
	private static String getTrialVersion(LicensedModule licensedModule){
		return userPreferences.getTrialVersion(licensedModule.name());
	}
	
	private static String getProVersion(LicensedModule licensedModule){
		return userPreferences.getVersionForProLicense(licensedModule.name());
	}
	
}
