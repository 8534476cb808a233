/*
 * Static helpers that answer licensing questions for the UI and command line: which license type a
 * module holds, whether a trial may start, when a license expires, and which store or support link
 * to show. Version checks compare only major.minor parsed from dotted strings, against the
 * versions of the last trial and pro license per module kept in the shared
 * LICENSE_USER_PREFERENCES. tryToGetLicense ties these together, starting a trial when
 * isTrialActivationAvailable allows and otherwise opening the link from getStoreLinkForModule. One
 * family of overloads takes slm.LicenseManagerService, the other api.LicenseManagerService with
 * its own ModuleLicenseInfo and LicenseType.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.CommandLineLicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.ready.license.slm.SlmLicenseInfo;
import com.welvitro.ready.license.slm.tokens.license.License;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.action.StartTrialAction;
import com.welvitro.ready.util.ReadyTools;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.prefs.BackingStoreException;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.eviware.soapui.analytics.ReadyApiActions.SHOW_STORE;
import static com.eviware.soapui.impl.support.HttpUtils.urlEncodeWithUtf8;
import static com.eviware.soapui.support.StringUtils.sameText;
import static com.welvitro.ready.license.protection.LicensedModule.LoadUI;
import static com.welvitro.ready.license.protection.LicensedModule.ServiceV;
import static com.welvitro.ready.license.protection.LicensedModule.SoapUIPro;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_LOADUI;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_LOADUI_SERVICEV;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_SERVICEV;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_SOAP;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_SOAP_LOADUI;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_SOAP_LOADUI_SERVICEV;
import static com.welvitro.ready.license.util.LicenseRenewalURL.CART_SOAP_SERVICEV;
import static java.time.temporal.ChronoUnit.DAYS;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

public class LicenseUtil {
    /**
     * When this system property parses as true, hasActivationWithSBemail returns false without
     * reading any email.
     */
    public static final String IGNORE_SMARTBEAR_LICENSE_CHECK = "ignore.smartbear.analytics.check";
    public static final long THIRTY_DAYS_IN_DAYS = 30;
    public static final int TRIAL_DURATION_IN_DAYS = 14;
    public static final String LICENSE_EXTERNAL_PATH_PROVIDER = "external-path-provider";
    /**
     * split takes a regular expression, so the dot is escaped; an unescaped dot matches every
     * character and leaves no parts.
     */
    public static final String REGEX_DOT = "\\.";
    private static final long ONE_MINUTE_IN_MILLISECONDS = 60000;
    public static final long FIVE_MINUTES_IN_MILLISECONDS = 5 * ONE_MINUTE_IN_MILLISECONDS;


    private static final String SB_EMPLOYEE_EMAIL = "@welvitro.com";
    /**
     * Keys are sets, so a lookup matches by content regardless of argument order: {LoadUI,
     * SoapUIPro} finds CART_SOAP_LOADUI.
     */
    private static final Map<Set<LicensedModule>, LicenseRenewalURL> MODULES_TO_STORE_LINKS;
    private static final Logger logger = LoggerFactory.getLogger(LicenseUtil.class);
    private static final LicenseUserPreferences LICENSE_USER_PREFERENCES = new LicenseUserPreferences();
    private static final String EXCEPTION_MODULE_TYPE_NOT_FOUND_FOR_MODULE_S = "No module matching the %s license.";
    public final static String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
    public final static String SECURITY_ALGORITHM_RSA_512 = "RSA - SunJCE - 512";
    public static final String SUPPORT_LINK = "https://support.licensing.example/message/?prod=ReadyAPI";

    static {
        // Fills all seven combinations of SoapUIPro, LoadUI and ServiceV; SoapUING has no key and
        // is swapped for SoapUIPro in getStoreLinkForModules.
        MODULES_TO_STORE_LINKS = new HashMap<>();
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(singletonList(SoapUIPro)), CART_SOAP);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(singletonList(LoadUI)), CART_LOADUI);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(singletonList(ServiceV)), CART_SERVICEV);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(asList(SoapUIPro, LoadUI)), CART_SOAP_LOADUI);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(asList(SoapUIPro, ServiceV)), CART_SOAP_SERVICEV);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(asList(LoadUI, ServiceV)), CART_LOADUI_SERVICEV);
        MODULES_TO_STORE_LINKS.put(new LinkedHashSet<>(asList(SoapUIPro, LoadUI, ServiceV)), CART_SOAP_LOADUI_SERVICEV);
    }

    /**
     * The argument is cast to SlmLicenseInfo. The result is whole calendar days from today,
     * negative once expired: expiry five days ahead gives 5, yesterday gives -1.
     */
    public static long getDaysUntilExpiration(ModuleLicenseInfo licenseInfo) {
        SlmLicenseInfo license = (SlmLicenseInfo) licenseInfo;
        return DAYS.between(LocalDate.now(), license.getLicenseExpirationDate());
    }


    /**
     * A trial counts only while still valid; missing license info returns false before validity is
     * consulted.
     */
    public static boolean trialLicenseExists(LicenseManagerService licenseManager) {
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        if (licenseInfo == null) {
            return false;
        }
        if (licenseManager.isLicenseValid() && licenseInfo.isTrial()) {
            return true;
        }
        return false;
    }

    /**
     * Callers must pass a combination that is a map key. With trial true the entry's trial URL is
     * returned, otherwise its pro renewal URL.
     */
    public static String getStoreLinkForModules(boolean trial, LicensedModule... modules) {
        LinkedHashSet<LicensedModule> licenseModules = new LinkedHashSet<>(asList(modules));
        if (licenseModules.contains(LicensedModule.SoapUING)) {
            licenseModules.remove(LicensedModule.SoapUING);
            licenseModules.add(LicensedModule.SoapUIPro);
        }
        LicenseRenewalURL url = MODULES_TO_STORE_LINKS.get(licenseModules);
        return url.getRenewalURL(trial);
    }

    public static String getStoreLinkForModule(LicensedModule licensedModule) {
        LicenseManagerService licenseManager = CommandLineLicenseFacade.getLicenseFacade().getLicenseStateManager().getForModule(licensedModule);
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        // && binds tighter than ||, so the user counts as pro with a valid professional license or
        // a recently expired pro one; everyone else gets the trial link. When license info exists,
        // its URL-encoded id is appended as currentLicenseNumber.
        boolean isPro = licenseManager.isLicenseValid() && licenseInfo != null && licenseInfo.isProfessional() || licenseManager.hasProExpiredRecently();
        return getStoreLinkForModules(!isPro, licensedModule) + (licenseInfo == null ? "" : "&currentLicenseNumber=" + urlEncodeWithUtf8(licenseInfo.getLicenseId()));
    }

	/**
	 * Parses the first dotted part: "3.10.1" gives 3; a non-numeric part throws
	 * NumberFormatException.
	 */
	private static int getMajorVersion(String fullVersion) {
		String[] versionParts = fullVersion.split(REGEX_DOT);
		return Integer.parseInt(versionParts[0]);
	}

	/**
	 * Parses the second dotted part, so the text needs at least major.minor: "3.10.1" gives 10.
	 */
	private static int getMinorVersion(String fullVersion) {
		String[] versionParts = fullVersion.split(REGEX_DOT);
		return Integer.parseInt(versionParts[1]);
	}

	/**
	 * Compares only major and minor; the patch part is ignored. "3.10.0" vs "3.9.2" has equal
	 * majors and 10 > 9, so true; "3.9.5" vs "3.9.1" gives false; identical strings return false
	 * before any parsing.
	 */
	public static boolean isCurrentVersionGreaterThan(String currentVersion, String previousVersion) {
		if (currentVersion.equals(previousVersion)) {
			return false;
		}

		int currentMajorVersion = getMajorVersion(currentVersion);
		int currentMinorVersion = getMinorVersion(currentVersion);

		int previousMajorVersion = getMajorVersion(previousVersion);
		int previousMinorVersion = getMinorVersion(previousVersion);

		boolean isMajorRelease = currentMajorVersion > previousMajorVersion;
		boolean isMinorRelease = currentMajorVersion == previousMajorVersion && currentMinorVersion > previousMinorVersion;

		if (isMajorRelease || isMinorRelease) {
			return true;
		}

		return false;
	}

	private static String getTrialVersion(LicensedModule module) {
		return LICENSE_USER_PREFERENCES.getTrialVersion(module.name());
	}

	private static String getProVersion(LicensedModule module) {
		return LICENSE_USER_PREFERENCES.getVersionForProLicense(module.name());
	}

	/**
	 * A null manager or invalid license yields BASE; a valid one is TRIAL only when its info says
	 * so, and PRO otherwise, including when the info is null.
	 */
	public static ModuleLicenseType getModuleLicenseType(LicenseManagerService licenseManager) {
		if (licenseManager != null) {
			if (licenseManager.isLicenseValid()) {
				ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
				if (licenseInfo != null && licenseInfo.isTrial()) {
					return ModuleLicenseType.TRIAL;
				} else {
					return ModuleLicenseType.PRO;
				}
			}
		}
		return ModuleLicenseType.BASE;
	}

	/**
	 * Boolean.valueOf is true only for the text true in any case, so an unset property keeps the
	 * check active. The profile email is tested first, then each activation email, all lower-cased
	 * before the suffix test.
	 */
	public static boolean hasActivationWithSBemail() {
		if (Boolean.valueOf(System.getProperty(IGNORE_SMARTBEAR_LICENSE_CHECK))) {
			return false;
		}

		String email = new UserPreferences().getUserData().getEmail();
		if (email.toLowerCase().endsWith(SB_EMPLOYEE_EMAIL)) {
			return true;
		}
		Set<String> emails = LICENSE_USER_PREFERENCES.getActivationEmails();

		for (String addr : emails) {
			if (addr.toLowerCase().endsWith(SB_EMPLOYEE_EMAIL)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Runs the trial action for this one module against the current workspace.
	 */
	private static void startTrial(LicensedModule module) {
		StartTrialAction startTrialAction = new StartTrialAction(CommandLineLicenseFacade.getLicenseFacade());
		StartTrialAction.Parameters params = new StartTrialAction.Parameters(Collections.singletonList(module));
		startTrialAction.perform(ApplicationEnvironment.getWorkspace(), params);
	}

	/**
	 * Opens the store page and records a SHOW_STORE analytics event carrying the caller's source
	 * and the URL opened.
	 */
	public static void acquirePro(LicensedModule module, String sourceOfAction) {
		String storeUrl = getStoreLinkForModule(module);
		ReadyTools.openURL(storeUrl);
        Analytics.trackAction(SHOW_STORE, "Source", sourceOfAction, "URL", storeUrl);
	}

	/**
	 * SoapUING is checked as SoapUIPro. A bundled module needs both itself and ReadyAPIBundle to
	 * allow a trial; other modules are checked alone, and there module equals moduleToCheck
	 * because the only remapped module lands in the bundled list.
	 */
	public static Boolean isTrialActivationAvailable(LicensedModule module) {
		LicensedModule moduleToCheck = module.equals(LicensedModule.SoapUING)
				? LicensedModule.SoapUIPro
				: module;

		List<LicensedModule> bundledModules = Arrays.asList(SoapUIPro, LoadUI, ServiceV);
		if (bundledModules.contains(moduleToCheck)) {
			return isTrialAvailable(moduleToCheck) && isTrialAvailable(LicensedModule.ReadyAPIBundle);
		} else {
			return isTrialAvailable(module);
		}
	}

	/**
	 * True only when the running version is a newer major.minor than the last one holding a trial
	 * or pro license: last 3.9 and running 3.10 gives true, running 3.9.3 gives false.
	 */
	private static boolean isTrialAvailable(LicensedModule module) {
		String lastUsedVersionWithLicense = getLatestVersionWithTrialORProVersion(module);
		return isCurrentVersionGreaterThan(ReadyApiCoreModule.READY_API_VERSION, lastUsedVersionWithLicense);
	}

	/**
	 * Returns the newer recorded version by major then minor, the trial one on a tie, and null
	 * when neither is stored. Trial 3.8.0 and pro 3.10.1 share major 3 and 8 < 10, so the pro
	 * version wins.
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

	/**
	 * Starts a trial when one may start, otherwise opens the store page tagged with source for
	 * analytics.
	 */
	public static void tryToGetLicense(LicensedModule module, String source) {
		if (isTrialActivationAvailable(module)) {
			startTrial(module);
		} else {
			acquirePro(module, source);
		}
	}

	/**
	 * Matches the enum constant name, the modern name, or the ReadyAPIBundle name when module is
	 * one of the bundle's modules.
	 */
	public static boolean nameMatchesModule(String name, LicensedModule module) {
		String moduleName = module.name();
		String moduleModernName = module.getModernName();
		if (moduleName.equals(name) || moduleModernName.equals(name) || nameMatchesReadyAPIBundle(name, module)) {
			return true;
		}
		return false;
	}

	/**
	 * The bundle name matches every module in getReadyApiLicensedModules, so one bundle license
	 * satisfies each of them.
	 */
	private static boolean nameMatchesReadyAPIBundle(String name, LicensedModule module) {
		if (!sameText(name, LicensedModule.ReadyAPIBundle.name())) {
			return false;
		}
		LicensedModule[] readyApiLicensedModules = LicensedModule.getReadyApiLicensedModules();
		for (LicensedModule licensedModule : readyApiLicensedModules) {
			if (licensedModule.equals(module)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * None for an invalid license, otherwise Floating or Fixed by isFloatingLicense.
	 */
	public static String fixedOrFloating(LicenseManagerService licenseManager) {
		return licenseManager.isLicenseValid() ? licenseManager.isFloatingLicense() ? "Floating" : "Fixed" : "None";
	}

	/**
	 * SoapUIPro and SoapUING share one module type; any other module, such as ReadyAPIBundle,
	 * throws IllegalArgumentException naming its modern name.
	 */
	public static ModuleType getModuleForLicense(LicensedModule licensedModule) {
		ModuleType type;
		switch (licensedModule) {
			case SoapUIPro:
			case SoapUING:
				type = ModuleType.SOAPUI_NG;
				break;
			case LoadUI:
				type = ModuleType.LOADUI_NG;
				break;
			case ServiceV:
				type = ModuleType.SERVICE_V;
				break;
			default:
				throw new IllegalArgumentException(String.format(EXCEPTION_MODULE_TYPE_NOT_FOUND_FOR_MODULE_S, licensedModule.getModernName()));
		}
		return type;
	}

	/**
	 * Only an IOException adds detail, appended after a newline; for other exceptions just
	 * operationError is logged, with no stack trace.
	 */
	public static void logErrorWithExceptionAsReason(Logger logger, String operationError, Exception exception) {
		String error = operationError;
		if (exception instanceof IOException) {
			error = String.format("%s\n%s", error, getIOExceptionErrorText((IOException) exception));
		}
		logger.error(error);
	}

	/**
	 * Fixed connection advice, then a Cause line holding the exception's canonical class name and
	 * message.
	 */
	public static String getIOExceptionErrorText(IOException exception) {
		String reason = String.format("Cause:\n%s: %s", exception.getClass().getCanonicalName(), exception.getMessage());
		return String.format("%s\n%s", "Unable to connect to the SmartBear license server.\n" +
				"Please check your local network connection, Web connection, and proxy settings.", reason);
	}

	/**
	 * A valid professional license with fewer than THIRTY_DAYS_IN_DAYS left counts: 29 days gives
	 * true, 30 gives false. Invalid licenses return false before info or license are read.
	 */
	public static boolean proLicenseExpires(LicenseManagerService licenseManager) {
		if (licenseManager.isLicenseValid()) {
			ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
			License license = licenseManager.getLicense();
			if (licenseInfo.isProfessional() && license.getDaysToExpiration() < THIRTY_DAYS_IN_DAYS) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * True when any manager for this module holds a license from getLicenseNoAcquire whose kind is
	 * LICENSE_KEY; other modules' managers and null licenses are skipped.
	 */
	public static boolean isOfflineLicenseInstalled(LicensedModule licensedModule, LicenseState licenseState) {
		return licenseState.getLicenseManagers().stream()
				.filter(licenseManagerService -> licenseManagerService.getLicensedModule() == licensedModule)
				.map(LicenseManagerService::getLicenseNoAcquire)
				.filter(Objects::nonNull)
				.anyMatch(license -> license.getKind() == License.LicenseKind.LICENSE_KEY);
	}

	/**
	 * A BackingStoreException is caught and dropped, so callers never learn of a failed write.
	 */
	public static void saveInstallationType(LicensedModule licensedModule, int installationType) {
		try {
			LICENSE_USER_PREFERENCES.setInstallationType(licensedModule.name(), installationType);
		} catch (BackingStoreException e) {
		}
	}

	/**
	 * Lower-cases the LicenseType property, defaulting to empty, and looks up the
	 * ProtectionLicenseType constant of that exact name; a missing or unknown value makes valueOf
	 * throw IllegalArgumentException. The match is then mapped to the older LicenseType.
	 */
	public static com.welvitro.ready.license.LicenseType extractLicenseType(com.jp.protection.pub.License license) {
		com.welvitro.ready.license.protection.ProtectionLicenseType protectionLicenseType = com.welvitro.ready.license.protection.ProtectionLicenseType.valueOf(license.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "").toLowerCase());
		return com.welvitro.ready.license.protection.ProtectionLicenseType.getOldLicenseType(protectionLicenseType);
	}

	/**
	 * Millisecond difference from now, truncated toward zero to whole days: 36 hours left gives 1,
	 * 36 hours past gives -1.
	 */
	public static long getDaysUntilExpiration(com.welvitro.ready.license.ModuleLicenseInfo licenseInfo) {
		return TimeUnit.DAYS.convert(licenseInfo.getExpirationDate().getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
	}

	// The per-module licence services of the older licence API (api.LicenseManagerService), which
	// the classic module panel and the toolbar builder read.
	public static boolean trialLicenseExists(com.welvitro.ready.license.api.LicenseManagerService licenseManagerService) {
		// Null info returns false before validity is checked; otherwise the license must be valid
		// and of type TRIAL.
		com.welvitro.ready.license.ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
		return licenseInfo != null && licenseManagerService.isLicenseValid() && licenseInfo.getType() == com.welvitro.ready.license.LicenseType.TRIAL;
	}

	/**
	 * A valid professional license that expires within the next 30 days.
	 */
	public static boolean proLicenseExpires(com.welvitro.ready.license.api.LicenseManagerService licenseManagerService) {
		com.welvitro.ready.license.ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
		// Measured from the current instant, so expiry 29 days and 23 hours away qualifies and 30
		// days and one minute away does not.
		Date in30Days = new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(THIRTY_DAYS_IN_DAYS));
		return licenseInfo != null && licenseManagerService.isLicenseValid() && licenseInfo.isProfessionalLicense()
				&& licenseInfo.getExpirationDate().before(in30Days);
	}

	/**
	 * Trial side means a current trial or a recently expired one; both labels branch on it so they
	 * stay consistent.
	 */
	private static boolean isTrial(com.welvitro.ready.license.api.LicenseManagerService licenseManagerService) {
		return trialLicenseExists(licenseManagerService) || licenseManagerService.hasTrialExpiredRecently();
	}

	/** The word after the module's name in the license panel: "Trial" or "Pro". */
	public static String getLabelAppender(com.welvitro.ready.license.api.LicenseManagerService licenseManagerService) {
		return isTrial(licenseManagerService) ? "Trial" : "Pro";
	}

	public static String getButtonLabel(com.welvitro.ready.license.api.LicenseManagerService licenseManagerService) {
		// GO PRO for the trial side, RENEW NOW for everyone else.
		return isTrial(licenseManagerService) ? "GO PRO" : "RENEW NOW";
	}

	/**
	 * Always returns the pro renewal URL.
	 */
	public static String getStoreLinkForModules(LicensedModule... modules) {
		return getStoreLinkForModules(false, modules);
	}

	/**
	 * Whether a valid license of one of the factory's modules was issued to an employee address;
	 * modules that the factory does not hold, or cannot read, are skipped.
	 */
	public static boolean hasLicenseWithSBemail(com.welvitro.ready.license.LicenseManagerServiceFactory licenseManagerServiceFactory) {
		for (LicensedModule module : LicensedModule.values()) {
			try {
				com.welvitro.ready.license.api.LicenseManagerService licenseManager = licenseManagerServiceFactory.getLicenseManagerServiceForModule(module);
				// The email is lower-cased first, so letter case in the issued address does not
				// matter.
				if (licenseManager.isLicenseValid() && licenseManager.getLicenseInfo().getEmail().toLowerCase().endsWith(SB_EMPLOYEE_EMAIL)) {
					return true;
				}
			} catch (Exception ignore) {
			}
		}
		return false;
	}

	public static String getCommonSupportLink() {
		return "http://docs.licensing.example/about/licenses/troubleshooting/";
	}

	/**
	 * HTML fragment for dialog text: two line breaks, then a link to the trial help page.
	 */
	public static String getTrialSupportLink(LicensedModule module) {
		return "<br><br><a href=\"" + trialSupportUrl(module) + "\">More information</a>";
	}

	private static String trialSupportUrl(LicensedModule module) {
		// Without a module the default product name is used and the trial and pro flags are left
		// off; whitespace is stripped from modern names before they enter the query string.
		String productName = module == null ? "ReadyAPI" : module.getModernName();
		String url = "https://support.licensing.example/readyapi/docs/general-info/licensing/activate/trial/index.html?module="
				+ productName.replaceAll("\\s", "") + "&version=" + ReadyApiCoreModule.READY_API_VERSION;
		if (module == null) {
			return url;
		}
		// Each flag reads installed when the version recorded for that license has the running
		// major.minor.
		boolean trialCurrent = isLicenseInstalled(getTrialVersion(module), ReadyApiCoreModule.READY_API_VERSION);
		boolean proCurrent = isLicenseInstalled(getProVersion(module), ReadyApiCoreModule.READY_API_VERSION);
		return url + "&trial=" + (trialCurrent ? "installed" : "notInstalled") + "&pro=" + (proCurrent ? "installed" : "notInstalled");
	}

	/**
	 * Exact text match or same major and minor: recorded 3.9.0 with running 3.9.2 gives true,
	 * recorded 3.8.4 gives false.
	 */
	private static boolean isLicenseInstalled(String previousVersion, String currentVersion) {
		if (currentVersion.equals(previousVersion)) {
			return true;
		}
		return getMajorVersion(currentVersion) == getMajorVersion(previousVersion) && getMinorVersion(currentVersion) == getMinorVersion(previousVersion);
	}
}
