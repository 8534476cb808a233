package com.welvitro.ready.license.util;

import com.jp.protection.pub.License;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;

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
	
	/**
	 * Algorithm name handed to LicenseReader for every key file.
	 */
	public final static String SECURITY_ALGORITHM_RSA_512 = "RSA - SunJCE - 512";
	
	/**
	 * This is escaped because split takes a regex. An unescaped "." matches every character, and
	 * split would then return no parts.
	 */
	public final static String REGEX_DOT = "\\.";
	
	public static final String SUPPORT_LINK = "https://support.licensing.example/message/?prod=ReadyAPI";
	
	public static UserPreferences userPreferences = new UserPreferences();
	
	
	/**
	 * Preference write failures are swallowed. The type is stored under the enum constant's name.
	 */
	public static void saveInstallationType(LicensedModule licensedModule, int installationType){
		try {
			userPreferences.setInstallationType(licensedModule.name(), installationType);
		}catch(BackingStoreException e){}
	}

	public static LicenseType extractLicenseType(License license) {
		// The lowercased property must exactly match a ProtectionLicenseType constant, or valueOf
		// throws. A missing property becomes "", which no enum constant can match.
		ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf(license.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "").toLowerCase());
		return ProtectionLicenseType.getOldLicenseType(protectionLicenseType);
	}

	public static long getDaysUntilExpiration(ModuleLicenseInfo licenseInfo) {
		// convert truncates toward zero. 36 hours left gives 1, and 12 hours past expiry gives 0
		// rather than -1.
		return TimeUnit.DAYS.convert(licenseInfo.getExpirationDate().getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
	}

	public static boolean trialLicenseExists(LicenseManagerService licenseManagerService) {
		ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
		return licenseInfo != null && licenseManagerService.isLicenseValid() && licenseInfo.getType() == LicenseType.TRIAL;
	}

	/**
	 * A valid professional license that expires within the next 30 days.
	 */
	public static boolean proLicenseExpires(LicenseManagerService licenseManagerService) {
		ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
		Date in30Days = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30));
		return licenseInfo != null && licenseManagerService.isLicenseValid() && licenseInfo.isProfessionalLicense()
				&& licenseInfo.getExpirationDate().before(in30Days);
	}

	private static boolean isTrial(LicenseManagerService licenseManagerService) {
		return trialLicenseExists(licenseManagerService) || licenseManagerService.hasTrialExpiredRecently();
	}

	/** The word after the module's name in the license panel: "Trial" or "Pro". */
	public static String getLabelAppender(LicenseManagerService licenseManagerService) {
		return isTrial(licenseManagerService) ? "Trial" : "Pro";
	}

	public static String getButtonLabel(LicenseManagerService licenseManagerService) {
		return isTrial(licenseManagerService) ? "GO PRO" : "RENEW NOW";
	}

	public static String getStoreLinkForModules(LicensedModule... modules) {
		return getStoreLinkForModules(false, modules);
	}

	/** The pricing page of the store: ServiceV's when it is asked for, else the functional tests'. */
	public static String getStoreLinkForModules(boolean showUpgradeMessage, LicensedModule... modules) {
		boolean serviceV = java.util.Arrays.asList(modules).contains(LicensedModule.ServiceV);
		return "http://store.example/product/ready-api/" + (serviceV ? "servicev" : "soapui-ng") + "/pricing/?upgrade=" + showUpgradeMessage;
	}

	public static String getCommonSupportLink(){
		return "http://docs.licensing.example/about/licenses/troubleshooting/";
	}
	
	/**
	 * Matching major and minor versions count as installed, so "1.2.0" against "1.2.5" returns
	 * true. Patch numbers are ignored.
	 */
	public static String getTrialSupportLink(LicensedModule module){
		return "<br><br><a href=\"" + trialSupportUrl(module) + "\">More information</a>";
	}

	private static String trialSupportUrl(LicensedModule module){
		String productName = module == null ? "ReadyAPI" : module.getModernName();
		String url = "https://support.licensing.example/readyapi/docs/general-info/licensing/activate/trial/index.html?module="
				+ productName.replaceAll("\\s", "") + "&version=" + ReadyApiCoreModule.READY_API_VERSION;
		if(module == null){
			return url;
		}
		boolean trialCurrent = isLicenseInstalled(getTrialVersion(module), ReadyApiCoreModule.READY_API_VERSION);
		boolean proCurrent = isLicenseInstalled(getProVersion(module), ReadyApiCoreModule.READY_API_VERSION);
		return url + "&trial=" + (trialCurrent ? "installed" : "notInstalled") + "&pro=" + (proCurrent ? "installed" : "notInstalled");
	}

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
	
	/**
	 * Parts are compared as integers. A version without a dot, such as "2", makes getMinorVersion
	 * throw ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
	 */
	private static int getMajorVersion(String fullVersion) {
		String[] versionParts = fullVersion.split(REGEX_DOT);
		return Integer.valueOf(versionParts[0]);
	}
	
	private static int getMinorVersion(String fullVersion) {
		String[] versionParts = fullVersion.split(REGEX_DOT);
		return Integer.valueOf(versionParts[1]);
	}
	
	/**
	 * Only major and minor numbers are compared. "2.1.3" against "2.1.0" gives false, "3.0"
	 * against "2.9" gives true, and "2.10" against "2.9" gives true because the comparison is
	 * numeric.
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
	
	public static Boolean isTrialActivationAvailable(LicensedModule module) {
		// SoapUING shares SoapUIPro's trial record.
		LicensedModule moduleToCheck = module.equals(LicensedModule.SoapUING)
				? LicensedModule.SoapUIPro
				: module;

		List<LicensedModule> bundledModules = Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.LoadUI, LicensedModule.ServiceV);
		if (bundledModules.contains(moduleToCheck)) {
			// A bundled module also needs the ReadyAPIBundle trial to be unused in this major or
			// minor version.
			return isTrialAvailable(moduleToCheck) && isTrialAvailable(LicensedModule.ReadyAPIBundle);
		} else {
			return isTrialAvailable(module);
		}
	}

	private static boolean isTrialAvailable(LicensedModule module) {
		// A trial is offered only when the running version is a newer major or minor release than
		// the last one that had a trial or pro license.
		String lastUsedVersionWithLicense = getLatestVersionWithTrialORProVersion(module);
		return isCurrentVersionGreaterThan(ReadyApiCoreModule.READY_API_VERSION, lastUsedVersionWithLicense);
	}

	/**
	 * Returns whichever of the stored trial and pro versions is newer by major or minor number. If
	 * one is missing, the other is returned; if both are missing, null is returned. On a tie, the
	 * trial version is returned.
	 */
	private static String getLatestVersionWithTrialORProVersion(LicensedModule licensedModule) {
		String trialVersion = getTrialVersion(licensedModule);
		String proVersion = getProVersion(licensedModule);

		if (trialVersion == null) {
			return proVersion;
		}
		if (proVersion == null) {
			return trialVersion;
		}

		String[] trial = trialVersion.split(REGEX_DOT);
		String[] pro = proVersion.split(REGEX_DOT);

		int trialMajorVersion = Integer.valueOf(trial[0]);
		int proMajorVersion = Integer.valueOf(pro[0]);

		if (trialMajorVersion != proMajorVersion) {
			return trialMajorVersion > proMajorVersion ? trialVersion : proVersion;
		}

		int trialMinorVersion = Integer.valueOf(trial[1]);
		int proMinorVersion = Integer.valueOf(pro[1]);

		if (trialMinorVersion != proMinorVersion) {
			return trialMinorVersion > proMinorVersion ? trialVersion : proVersion;
		}

		return trialVersion;
	}

	public static void logErrorWithExceptionAsReason(Logger logger, String operationError, Exception exception) {
		String error = operationError;
		// Only an IOException adds its cause text to the log; for other exceptions, just the
		// operation error is logged.
		if (exception instanceof IOException) {
			error = String.format("%s\n%s", error, getIOExceptionErrorText((IOException) exception));
		}
		logger.error(error);
	}

	public static String getIOExceptionErrorText(IOException exception) {
		String reason = String.format("Cause:\n%s: %s", exception.getClass().getCanonicalName(), exception.getMessage());
		return String.format("%s\n%s", "Unable to connect to the license server.\n" +
				"Please check your local network connection, Web connection, and proxy settings.", reason);
	}

	private static String getTrialVersion(LicensedModule licensedModule){
		return userPreferences.getTrialVersion(licensedModule.name());
	}
	
	private static String getProVersion(LicensedModule licensedModule){
		return userPreferences.getVersionForProLicense(licensedModule.name());
	}
	
}
