/*
 * Static license helpers: they classify a module's license (base, trial, pro, fixed or floating),
 * work out how long it has until expiry, build store and support links, and decide whether a trial
 * may be started or the store must be opened. Version checks parse "major.minor" from the running
 * product version and from the trial and pro versions kept per module in licenseUserPreferences.
 * tryToGetLicense ties the pieces together: isTrialActivationAvailable compares those versions,
 * and the result picks startTrial or acquirePro. Store links come from RENEWAL_URLS, which the
 * static initializer fills and the class only reads afterwards.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.jp.protection.pub.License;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.module.ModuleType;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.LicenseService;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.action.AbstractLicenseUpdateAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.module.ModuleLicenseType;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;
import com.welvitro.ready.slm.SlmLicenseInfo;
import com.welvitro.ready.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.util.ReadyTools;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.runner.JUnitCore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
public class LicenseUtil {
    /**
     * When set to true, the SmartBear e-mail checks always report no match
     */
    public static final String IGNORE_SMARTBEAR_LICENSE_CHECK = "ignore.smartbear.analytics.check";


    /**
     * Each constant builds on the one before: one minute is 60,000 ms, five minutes 300,000, one
     * hour 3,600,000 (five minutes × 12), one day 86,400,000 and thirty days 2,592,000,000. Thirty
     * days is larger than Integer.MAX_VALUE, so these constants must stay long.
     */
    private static final long ONE_MINUTE_IN_MILLISECONDS = 1000L * 60L;
    public static final long FIVE_MINUTES_IN_MILLISECONDS = ONE_MINUTE_IN_MILLISECONDS * 5;
    public static final long ONE_HOUR_IN_MILLISECONDS = FIVE_MINUTES_IN_MILLISECONDS * 12;
    public static final long ONE_DAY_IN_MILLISECONDS = ONE_HOUR_IN_MILLISECONDS * 24;
    public static final long SEVEN_DAYS_IN_MILLISECONDS = ONE_DAY_IN_MILLISECONDS * 7;
    public static final long THIRTY_DAYS_IN_MILLISECONDS = ONE_DAY_IN_MILLISECONDS * 30;
    /**
     * Day-count form of the thirty-day threshold, used against the SLM days-to-expiration value;
     * the millisecond form serves licenses that only expose an expiration date.
     */
    public static final long THIRTY_DAYS_IN_DAYS = 30;
    public static final int TRIAL_DURATION_IN_DAYS = 14;

    /**
     * Property keys read from a protection License; extractLicenseType reads LicenseType, and the
     * others name further fields of the same property set.
     */
    public static final String LICENSE_PROPERTY_EMAIL = "EMail";
    public static final String LICENSE_PROPERTY_USER = "User";
    public static final String LICENSE_PROPERTY_FIRST_NAME = "pr.firstName";
    public static final String LICENSE_PROPERTY_LAST_NAME = "pr.lastName";
    public static final String LICENSE_PROPERTY_SALES_FORCE_ID = "SalesForceID";
    public static final String LICENSE_PROPERTY_LICENSE_TYPE = "LicenseType";
    public static final String LICENSE_PROPERTY_COMPANY = "Company";
    public static final String LICENSE_PROPERTY_PRODUCT_ID = "ProductID";
    public static final String LICENSE_PROPERTY_SKIP_INTERACTION = "SkipUserInteraction";

    public static final String LICENSE_PROPERTY_TIMEOUT = "licenseTimeout";
    public static final int LICENSE_DEFAULT_TIMEOUT = -1;

    /**
     * String.split takes a regex, so the dot must be escaped; an unescaped "." matches every
     * character and leaves an empty array, which would make majorVersion fail with an index error.
     */
    public static final String REGEX_DOT = "\\.";
    public static final String SECURITY_ALGORITHM_RSA_512 = "RSA - SunJCE - 512";

    /**
     * Shared, mutable instance that supplies the stored trial and pro versions per module name and
     * the list of activation e-mails.
     */
    public static LicenseUserPreferences licenseUserPreferences = new LicenseUserPreferences();
    private static final String SMARTBEAR_EMAIL_DOMAIN = "@welvitro.com";
    /**
     * HashMap lookup on a Set key uses set equality, so the order in which modules are passed does
     * not matter: {LoadUI, SoapUIPro} finds the SoapUIPro+LoadUI entry.
     */
    private static final Map<Set<LicensedModule>, LicenseRenewalURL> RENEWAL_URLS;

    private static Logger LOG = LoggerFactory.getLogger(LicenseUtil.class);

    static {

        // Seven entries cover each single module and each combination of SoapUIPro, LoadUI and
        // ServiceV; SoapUING has no key, so callers replace it with SoapUIPro first.
        RENEWAL_URLS = new HashMap<>();
        RENEWAL_URLS.put(new LinkedHashSet<>(Collections.singletonList(LicensedModule.SoapUIPro)), LicenseRenewalURL.CART_SOAP);
        RENEWAL_URLS.put(new LinkedHashSet<>(Collections.singletonList(LicensedModule.LoadUI)), LicenseRenewalURL.CART_LOADUI);
        RENEWAL_URLS.put(new LinkedHashSet<>(Collections.singletonList(LicensedModule.ServiceV)), LicenseRenewalURL.CART_SERVICEV);
        RENEWAL_URLS.put(new LinkedHashSet<>(Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.LoadUI)),
                LicenseRenewalURL.CART_SOAP_LOADUI);
        RENEWAL_URLS.put(new LinkedHashSet<>(Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.ServiceV)),
                LicenseRenewalURL.CART_SOAP_SERVICEV);
        RENEWAL_URLS.put(new LinkedHashSet<>(Arrays.asList(LicensedModule.LoadUI, LicensedModule.ServiceV)),
                LicenseRenewalURL.CART_LOADUI_SERVICEV);
        RENEWAL_URLS.put(new LinkedHashSet<>(Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.LoadUI, LicensedModule.ServiceV)),
                LicenseRenewalURL.CART_SOAP_LOADUI_SERVICEV);
    }

    /**
     * The LicenseType property is lower-cased and passed to Enum.valueOf, so it must exactly match
     * a constant name; a missing property yields "" and valueOf throws IllegalArgumentException.
     */
    public static LicenseType extractLicenseType(License license) {
        ProtectionLicenseType protectionLicenseType = ProtectionLicenseType.valueOf(license.getProperty(LICENSE_PROPERTY_LICENSE_TYPE, "").toLowerCase());
        return ProtectionLicenseType.getOldLicenseType(protectionLicenseType);
    }

    /**
     * SLM licenses report their own day count. For others, the remaining milliseconds are
     * converted to days, and TimeUnit truncates toward zero: 36 hours left gives 1, 12 hours past
     * expiry gives 0, and 50 hours past gives -2.
     */
    public static long getDaysUntilExpiration(ModuleLicenseInfo licenseInfo) {
        if (licenseInfo instanceof SlmLicenseInfo) {
            SlmLicenseInfo slmLicenseInfo = (SlmLicenseInfo) licenseInfo;
            return slmLicenseInfo.getLicense().getDaysToExpiration();
        }
        return TimeUnit.DAYS.convert(licenseInfo.getExpirationDate().getTime() - new Date().getTime(), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the shopping cart URL for the given set of modules.
     * SoapUI NG is treated as SoapUI Pro when looking up the cart.
     */
    public static String getStoreLinkForModules(boolean showUpgradeMessage, LicensedModule... modules) {
        // Copying into a set removes duplicate modules, and SoapUING is swapped for SoapUIPro so
        // the set can match a map key; for example (SoapUING, LoadUI) becomes {LoadUI, SoapUIPro},
        // the CART_SOAP_LOADUI key.
        LinkedHashSet<LicensedModule> modulesSet = new LinkedHashSet<>(Arrays.asList(modules));
        if (modulesSet.contains(LicensedModule.SoapUING)) {
            modulesSet.remove(LicensedModule.SoapUING);
            modulesSet.add(LicensedModule.SoapUIPro);
        }

        // A set with no matching key, such as an empty one or one holding ReadyAPIBundle, makes
        // get return null, and the call on it throws NullPointerException.
        boolean existValidLicense = LicenseBootstrap.getSlmToolsFactory().getLicenses().hasAtLeastOneValidLicense();
        return RENEWAL_URLS.get(modulesSet).getRenewalURL(showUpgradeMessage, existValidLicense);
    }

    /**
     * The upgrade message is turned off (showUpgradeMessage = false) when the module holds a valid
     * professional license or a pro license expired recently. When license info exists, its ID is
     * appended as a UTF-8 URL-encoded currentLicenseNumber parameter.
     */
    public static String getStoreLinkForModule(LicensedModule module) {
        LicenseManagerService licenseManagerService = LicenseBootstrap.getLicenseService().getLicenseManager(module);
        ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();

        boolean showUpgradePopup = (licenseManagerService.isLicenseValid() && licenseInfo.isProfessional()) || licenseManagerService.hasProExpiredRecently();

        return getStoreLinkForModules(!showUpgradePopup, module) +
                (licenseInfo == null ? "" : "&currentLicenseNumber=" + HttpUtils.urlEncodeWithUtf8(licenseInfo.getLicenseId()));
    }

    /**
     * True only for a valid professional license with under thirty days left. For SLM, 29 days
     * gives true and 30 gives false; otherwise the expiration date is compared with now plus
     * thirty days.
     */
    public static boolean proLicenseExpires(LicenseManagerService licenseManagerService) {
        if (licenseManagerService.isLicenseValid()) {
            ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();

            if (licenseInfo instanceof SlmLicenseInfo) {
                SlmLicenseInfo slmLicenseInfo = (SlmLicenseInfo) licenseInfo;
                com.welvitro.ready.slm.tokens.license.License slmLicense = slmLicenseInfo.getLicense();
                return licenseInfo.isProfessional() && slmLicense.getDaysToExpiration() < THIRTY_DAYS_IN_DAYS;
            } else {
                Date in30Days = new Date(new Date().getTime() + THIRTY_DAYS_IN_MILLISECONDS);
                Date expirationDate = licenseInfo.getExpirationDate();
                return licenseInfo.isProfessional() && expirationDate.before(in30Days);
            }
        }
        return false;
    }

    /**
     * A null license info counts as no trial before validity is checked.
     */
    public static boolean trialLicenseExists(LicenseManagerService licenseManagerService) {
        ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        if (licenseInfo == null) {
            return false;
        }
        return licenseManagerService.isLicenseValid() && licenseInfo.isTrial();
    }

    public static String getTrialSupportLink(LicensedModule module){
        return wrapInSupportLink(trialSupportUrl(module));
    }

    public static String getCommonSupportLink(){
        return wrapInSupportLink(troubleshootingUrl());
    }
    
    /**
     * Produces an HTML fragment: two line breaks followed by a "More information" anchor pointing
     * at the URL.
     */
    private static String wrapInSupportLink(String url){
        return "<br><br><a href=\"" + url + "\">More information</a>";
    }

    private static String troubleshootingUrl(){
       return "https://support.welvitro.com/readyapi/docs/general-info/licensing/troubleshooting/index.html?version=" + ReadyApiCoreModule.READY_API_VERSION;
    }

    /**
     * A null module gets the generic ReadyAPI trial page. Otherwise the URL also reports whether
     * the stored trial and pro versions share the running major.minor version.
     */
    private static String trialSupportUrl(LicensedModule module){
        if(module == null){
            return trialActivationUrl("ReadyAPI");
        }else{
            boolean trialCurrent = isCurrentVersion(trialVersion(module));
            boolean proCurrent = isCurrentVersion(proVersion(module));            
            return trialSupportUrl(module.getModernName(), trialCurrent, proCurrent);
        }
    }

    /**
     * All whitespace is stripped from the product name, so "Ready API" would become "ReadyAPI" in
     * the query string.
     */
    private static String trialActivationUrl(String productName){
        return "https://support.welvitro.com/readyapi/docs/general-info/licensing/activate/trial/index.html?module=" + productName.replaceAll("\\s", "")
                + "&version="+ ReadyApiCoreModule.READY_API_VERSION;
    }

    private static String trialSupportUrl(String productName, boolean trialCurrentVersion, boolean proCurrentVersion){
        return trialActivationUrl(productName) + "&trial=" + (trialCurrentVersion ? "installed" : "notInstalled")  + "&pro=" + (proCurrentVersion ? "installed" : "notInstalled");
    }

    /**
     * An exact string match wins first; otherwise only major and minor count, so "3.10.1" against
     * "3.10.0" is current, while "3.9.0" against "3.10.0" is not. A null version skips the equals
     * branch and throws NullPointerException in split.
     */
    private static boolean isCurrentVersion(String version){
        String readyApiVersion = ReadyApiCoreModule.READY_API_VERSION;
        if(readyApiVersion.equals(version)){
            return true;
        }else{
            int currentMajor = majorVersion(readyApiVersion);
            int currentMinor = minorVersion(readyApiVersion);
            int version1Major = majorVersion(version);
            int version1Minor = minorVersion(version);
            return currentMajor == version1Major && currentMinor == version1Minor;
        }
    }

    /**
     * A string without a dot makes minorVersion throw ArrayIndexOutOfBoundsException, and a
     * non-numeric part throws NumberFormatException.
     */
    private static int majorVersion(String version){
        return  Integer.parseInt(version.split(REGEX_DOT)[0]);
    }

    private static int minorVersion(String version){
        return  Integer.parseInt(version.split(REGEX_DOT)[1]);
    }

    /**
     * Compares numerically by major, then minor, ignoring the patch level: "3.11.0" over "3.10.5"
     * is true, "3.10.2" over "3.10.0" is false, and identical strings are false.
     */
    public static boolean isCurrentVersionGreaterThan(String version1, String version2) {
        if(version1.equals(version2)){
            return false;
        }else{
            int major1 = majorVersion(version1);
            int minor1 = minorVersion(version1);
            int major2 = majorVersion(version2);
            int minor2 = minorVersion(version2);
            return major1 > major2 || (major1 == major2 && minor1 > minor2);
        }
    }

    /**
     * Preferences are keyed by the enum constant name, not the modern display name.
     */
    private static String trialVersion(LicensedModule module){
        return licenseUserPreferences.getTrialVersion(module.name());
    }

    private static String proVersion(LicensedModule module){
        return licenseUserPreferences.getVersionForProLicense(module.name());
    }

    /**
     * A null or invalid manager means BASE. A valid one with trial info means TRIAL, and any other
     * valid one, including one whose info is null, means PRO.
     */
    public static ModuleLicenseType getModuleLicenseType(LicenseManagerService licenseManagerService) {
        if (licenseManagerService == null || !licenseManagerService.isLicenseValid()) {
            return ModuleLicenseType.BASE;
        }
        ModuleLicenseInfo licenseInfo = licenseManagerService.getLicenseInfo();
        return licenseInfo != null && licenseInfo.isTrial() ? ModuleLicenseType.TRIAL : ModuleLicenseType.PRO;
    }

    /**
     * Checks if the current activation uses SmartBear e-mail
     *
     * @return true if SmartBear e-mail was activated
     */
    public static boolean hasActivationWithSBemail() {
        // Boolean.valueOf returns true only for "true" in any letter case, so an unset property
        // lets the check run.
        if (Boolean.valueOf(System.getProperty(IGNORE_SMARTBEAR_LICENSE_CHECK))) {
            return false;
        }

        // The current user's e-mail is checked first, then every stored activation e-mail; all
        // comparisons are lower-cased suffix matches against the domain.
        String activationEmail = new UserPreferences().getUserData().getEmail().toLowerCase();
        if (activationEmail.endsWith(SMARTBEAR_EMAIL_DOMAIN)) {
            return true;
        }

        return licenseUserPreferences.getActivationEmails().stream()
                .anyMatch(e -> e.toLowerCase().endsWith(SMARTBEAR_EMAIL_DOMAIN));
    }

    /**
     * Checks if any of license invoices use SmartBear e-mail
     *
     * @return true if SmartBear e-mail was found in one of the invoices
     */
    public static boolean hasLicenseWithSBemail() {
        if (Boolean.valueOf(System.getProperty(IGNORE_SMARTBEAR_LICENSE_CHECK))) {
            return false;
        }

        LicenseService licenseService = LicenseBootstrap.getLicenseService();
        // Every module is tried. An exception for one module, such as a null license info, is
        // swallowed and counts as no match, so the loop moves on.
        for (LicensedModule module : LicensedModule.values()) {
            try {
                LicenseManagerService licenseManager = licenseService.getLicenseManager(module);
                if (licenseManager.isLicenseValid()
                        && licenseManager.getLicenseInfo().getEmail().toLowerCase().endsWith(SMARTBEAR_EMAIL_DOMAIN)) {
                    return true;
                }
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    /**
     * Falls back to a fixed placeholder text when the host name cannot be resolved.
     */
    public static String getHostName(HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro readyApiLicenseHostPro) {
        try {
            return readyApiLicenseHostPro.getContext().getHostName();
        } catch (UnknownHostException e) {
            return "<UNKNOWN HOST>";
        }
    }

    /**
     * Case-insensitive substring test: the URL matches if its full text contains the server
     * address of any floating product license.
     */
    public static boolean isFloatingLicenseServerHost(URL url) {
        return LicenseBootstrap.getLicenseService().getProductLicenseManagers().stream()
                .filter(LicenseManagerService::isFloatingLicense)
                .anyMatch(lm -> url.toString().toLowerCase().contains(lm.getProtectionHelper().getFloatingLicenseServerAddress().toLowerCase()));
    }

    /**
     * Runs the trial action for this one module against the current workspace.
     */
    private static void startTrial(LicensedModule module) {
        final StartTrialAction action = new StartTrialAction();
        final StartTrialAction.Parameters parameters = new StartTrialAction.Parameters(Collections.singletonList(module));
        action.perform(ApplicationEnvironment.getWorkspace(), parameters);
    }

    /**
     * Opens the store link in the browser and records the source and URL in analytics.
     */
    public static void acquirePro(LicensedModule module, String source) {
        final String storeLink = getStoreLinkForModule(module);
        ReadyTools.openURL(storeLink);
        Analytics.trackAction(ReadyApiActions.SHOW_STORE, "Source", source, "URL", storeLink);
    }

    /**
     * SoapUING is treated as SoapUIPro. For the three modules in hermioneModules, a trial requires
     * the running version to be newer than the latest recorded version both for the module and for
     * ReadyAPIBundle. For example, running 3.10 with the module at 3.9 but the bundle at 3.10
     * gives false.
     */
    public static Boolean isTrialActivationAvailable(LicensedModule selectedModule) {
        LicensedModule module = selectedModule.equals(LicensedModule.SoapUING) ? LicensedModule.SoapUIPro : selectedModule;
        List<LicensedModule> hermioneModules = Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.LoadUI, LicensedModule.ServiceV);
        if(hermioneModules.contains(module)){
            return isCurrentVersionGreaterThanLatest(module) && isCurrentVersionGreaterThanLatest(LicensedModule.ReadyAPIBundle);
        }else{
            return isCurrentVersionGreaterThanLatest(selectedModule);
        }
    }

    private static boolean isCurrentVersionGreaterThanLatest(LicensedModule module){
        final String latestVersion = latestVersion(module);
        return isCurrentVersionGreaterThan(ReadyApiCoreModule.READY_API_VERSION, latestVersion);
    }

    /**
     * Returns whichever stored version is higher by numeric major, then minor, and prefers the
     * trial version on a tie. Trial "3.9.1" against pro "3.10.0" returns the pro version, because
     * 10 > 9 numerically. When neither version is stored, the result is null.
     */
    private static String latestVersion(LicensedModule module){
        String trialVersion = trialVersion(module);
        String proVersion = proVersion(module);
        if(trialVersion == null){
            return proVersion;
        }
        if(proVersion == null){
            return trialVersion;
        }
        String [] trialVerParts = trialVersion.split(LicenseUtil.REGEX_DOT);
        String [] proVerParts = proVersion.split(LicenseUtil.REGEX_DOT);
        int majorVer1 = Integer.valueOf(trialVerParts[0]);
        int majorVer2 = Integer.valueOf(proVerParts[0]);
        if(majorVer1 == majorVer2) {
            int minVer1 = Integer.valueOf(trialVerParts[1]);
            int minVer2 = Integer.valueOf(proVerParts[1]);
            if (minVer1 == minVer2) {
                return trialVersion;
            } else {
                return minVer1 > minVer2 ? trialVersion : proVersion ;
            }
        }else{
            return majorVer1 > majorVer2 ? trialVersion : proVersion;
        }
    }

    public static void tryToGetLicense(LicensedModule module, String source) {
        if (isTrialActivationAvailable(module)) {
            startTrial(module);
        } else {
            acquirePro(module, source);
        }
    }

    /**
     * A name matches on the exact enum name, the exact modern name, or the bundle name when the
     * module belongs to the ReadyAPI bundle.
     */
    public static boolean nameMatchesModule(String licenseName, LicensedModule licensedModule) {
        String licensedModuleName = licensedModule.name();
        String alternativeName = licensedModule.getModernName();
        return licensedModuleName.equals(licenseName) || alternativeName.equals(licenseName) || isInReadyApiBundle(licenseName, licensedModule);
    }

    private static boolean isInReadyApiBundle(String licenseName, LicensedModule licensedModule) {
        if (!StringUtils.sameText(licenseName, LicensedModule.ReadyAPIBundle.name())) {
            return false;
        }

        for (LicensedModule bundledModule : LicensedModule.getReadyApiLicensedModules()) {
            if (bundledModule.equals(licensedModule)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null key yields null. A malformed result is logged and also yields null, so callers must
     * handle null.
     */
    public static URL getURLToDownloadTrial(String downloadKey) {
        if (downloadKey == null) {
            return null;
        }
        try {
            return new URL(AbstractLicenseUpdateAction.LICENSE_SERVER_URL + "external_trial?downloadKey=" + downloadKey);
        } catch (MalformedURLException e) {
            LOG.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * "None" covers both a missing license info and a non-professional one; only professional
     * licenses are reported as Floating or Fixed.
     */
    public static String fixedOrFloating(LicenseManagerService licenseManager) {
        ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
        if (licenseInfo == null || !licenseInfo.isProfessional()) {
            return "None";
        }
        return licenseManager.isFloatingLicense() ? "Floating" : "Fixed";
    }

    /**
     * Returns on the first module whose manager reports a valid license with professional info.
     * Null modules, a missing license service, and missing or invalid managers are skipped rather
     * than failing.
     */
    public static boolean isProNonTrialLicenseAvailable(LicensedModule... licensedModules) {
        for (LicensedModule licensedModule : licensedModules) {
            if (licensedModule == null) {
                continue;
            }
            LicenseService licenseService = LicenseBootstrap.getLicenseService();
            if (licenseService == null) {
                continue;
            }

            LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);
            if (licenseManager == null || !licenseManager.isLicenseValid()) {
                continue;
            }

            ModuleLicenseInfo licenseInfo = licenseManager.getLicenseInfo();
            if (licenseInfo != null && licenseInfo.isProfessional()) {
                return true;
            }
        }
        return false;
    }

    /**
     * SoapUIPro and SoapUING both map to the SOAPUI_NG module; any other constant, such as
     * ReadyAPIBundle, throws IllegalArgumentException.
     */
    public static ModuleType getModuleForLicense(LicensedModule licensedModule) {
        switch (licensedModule) {
            case SoapUIPro:
            case SoapUING:
                return ModuleType.SOAPUI_NG;
            case LoadUI:
                return ModuleType.LOADUI_NG;
            case ServiceV:
                return ModuleType.SERVICE_V;
            default:
                throw new IllegalArgumentException(String.format("No module matching the %s license.", licensedModule.getModernName()));
        }
    }

    /**
     * Walks the stack from the outermost frame inward. It returns true on JUnitCore itself or on
     * any class whose name contains ".junit.", such as org.junit.runners classes.
     */
    public static boolean isUnderJUnit() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (int i = stackTrace.length - 1; i >= 0; i--) {
            StackTraceElement stackTraceElement = stackTrace[i];
            if (stackTraceElement == null) {
                continue;
            }
            String className = stackTraceElement.getClassName();
            boolean junitCalledDirectly = className.equals(JUnitCore.class.getCanonicalName());
            if (junitCalledDirectly) {
                return true;
            }

            boolean junitMethodCalled = className.contains(".junit.");
            if (junitMethodCalled) {
                return true;
            }
        }
        return false;
    }
}
