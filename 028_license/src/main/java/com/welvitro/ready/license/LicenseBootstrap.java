/*
 * Runs license start-up, taking a token-based path when UBL is enabled and a legacy JPROD-only
 * path otherwise. Both paths may first activate trial licenses from a download key cut from the
 * installer file name, and then initialize a license manager for each licensed module. The
 * download key and the temporary access parameters are static and shared by the static helpers and
 * the singleton, and parseTemporaryAccessParams must run before
 * activateTrialLicensesFromDownloadKey reads them. The legacy managers that
 * initLegacyLicenseManagers stores later decide, through hasValidLegacyLicense, whether
 * acquireUlbLicenses goes through UBL.
 */
package com.welvitro.ready.license;

import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.core.Install4JPreferences;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.ActivationMode;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.LicenseProvider;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.ubl.UblLicenseManager;
import com.welvitro.ready.ubl.UblProduct;
import com.welvitro.ready.ubl.tokens.DefaultTokenManager;
import com.welvitro.ready.ubl.tokens.TokenManager;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;

import org.apache.commons.cli.CommandLine;
import org.checkerframework.checker.nullness.qual.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseBootstrap {
    private static final Logger LOGGER = LoggerFactory.getLogger(LicenseBootstrap.class);
    /**
     * The download key is the text between the last "_" and the last "." of the installer file
     * name.
     */
    private static final String DOWNLOAD_KEY_DELIMITER = "_";
    /**
     * Set only when a valid key is found, and cleared after a trial activation reports success, so
     * that later calls read the installer file again.
     */
    private static String cachedDownloadKey = null;
    /**
     * Stays null until parseTemporaryAccessParams runs; while it reports specified values,
     * getDownloadKey returns null and download-key trial activation is skipped.
     */
    private static TemporaryAccessParams temporaryAccessParams;
    /**
     * Filled by initLegacyLicenseManagers, one entry per licensed module; hasValidLegacyLicense
     * reads only these entries.
     */
    private final Map<LicensedModule, LicenseManagerService> legacyLicenseManagers = new HashMap<>();

    private static LicenseBootstrap instance;

    /**
     * Lazily created on the first call and reused afterwards.
     */
    public static LicenseBootstrap getInstance() {
        if(instance == null) {
            instance = new LicenseBootstrap();
        }

        return instance;
    }

    private LicenseBootstrap() {
    }

    private static boolean isValidDownloadKey(String downloadKey) {
        // Valid keys are non-empty and begin with the letter R in either case.
        return (StringUtils.hasContent(downloadKey) && downloadKey.toUpperCase().startsWith("R"));
    }

    private static void loginTokenManager(boolean reportErrors) {
        // reportErrors is passed through: loginToUbl passes true, and start-up in
        // initializeLicenses passes false.
        DefaultTokenManager.getInstance().login(false, reportErrors);
    }

    @Nullable
    public static String getDownloadKey() {
        // Temporary access parameters take precedence over any download key.
        if(temporaryAccessParams != null && temporaryAccessParams.isSpecified()) {
            return null;
        }

        if(cachedDownloadKey != null) {
            return cachedDownloadKey;
        }

        String filename = Install4JPreferences.getInstallerFile();
        if(!StringUtils.hasContent(filename)) {
            return null;
        }

        File file = new File(filename);
        filename = file.getName();
        if(!filename.contains(DOWNLOAD_KEY_DELIMITER) || !filename.contains(".")) {
            return null;
        }

        // For an installer named "setup_R42.exe" this takes "R42", which is valid and is cached; a
        // key that fails the check is not cached, so the method returns null and rereads the file
        // on the next call.
        String downloadKey = filename.substring(filename.lastIndexOf(DOWNLOAD_KEY_DELIMITER) + 1, filename.lastIndexOf("."));
        if(isValidDownloadKey(downloadKey)) {
            cachedDownloadKey = downloadKey;
        }
        return cachedDownloadKey;
    }

    public static void clearDownloadKey() {
        cachedDownloadKey = null;
    }

    public static TemporaryAccessParams getTemporaryAccessParams() {
        return temporaryAccessParams;
    }

    public static void loginToUbl() {
        loginTokenManager(true);
    }

    /**
     * Modules whose UBL product is None are skipped. A UblLicenseManager also gets the headless
     * flag, while other managers get the two-argument call. A failure in one module is logged, and
     * the loop goes on with the rest.
     */
    public static void initializeUblLicenseManagers(final boolean isHeadless) {
        LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
        Collection<LicensedModule> licensedModules = licenseService.getLicensedModules();
        for(LicensedModule licensedModule : licensedModules) {
            if(licensedModule.getUblProduct() == UblProduct.None) {
                continue;
            }

            LicenseManagerService licenseManager = licenseService.getLicenseManager(licensedModule);

            try {
                if (licenseManager instanceof UblLicenseManager) {
                    ((UblLicenseManager) licenseManager).initLicenseSupport(ActivationMode.ACTIVATE, true, isHeadless);
                } else {
                    licenseManager.initLicenseSupport(ActivationMode.ACTIVATE, true);
                }
            } catch (Exception e) {
                LOGGER.error(String.format("Failed to initialize %s license manager.", licensedModule.getModernName()), e);
            }
        }
    }

    public void acquireUlbLicenses(final boolean ignoreLicenseErrors) {
        LicenseService licenseService = LicenseManagerServiceFactory.getInstance();
        // The UBL route runs when UBL is enabled and either no legacy license is valid or errors
        // are to be ignored; if no legacy managers were stored, hasValidLegacyLicense is false and
        // the UBL route is taken.
        if (licenseService.isUblEnabled() && (!hasValidLegacyLicense() || ignoreLicenseErrors)) {
            LicenseBootstrap.loginToUbl();
            TokenManager tokenManager = DefaultTokenManager.getInstance();
            // The no-license-found and expired notifications are muted only while the managers
            // initialize; the finally block lifts them and schedules a license check even if
            // initialization throws.
            tokenManager.addNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_NO_LICENSE_FOUND);
            tokenManager.addNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED);
            try {
                LicenseBootstrap.initializeUblLicenseManagers(true);
            } finally {
                tokenManager.removeNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_NO_LICENSE_FOUND);
                tokenManager.removeNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED);
                tokenManager.scheduleLicenseCheck();
            }
        } else {
            licenseService.checkLicenses("");
        }
    }

    private void initLegacyLicenseManagers(final ActivationMode activationMode) {
        LicenseService licenseService = LicenseManagerServiceFactory.getInstance();

        Collection<LicensedModule> licensedModules = licenseService.getLicensedModules();
        for(LicensedModule licensedModule : licensedModules) {
            // Always requests the JPROD provider, whatever provider the service would normally
            // pick for the module.
            LicenseManagerService licenseManager = LicenseManagerServiceFactory.getInstance()
                    .getLicenseManager(licensedModule, LicenseProvider.JPROD);
            // Stored before initialization, so a module whose initialization throws is still
            // counted by hasValidLegacyLicense.
            legacyLicenseManagers.put(licensedModule, licenseManager);
            try {
                licenseManager.initLicenseSupport(activationMode, false);
            } catch (Exception e) {
                LOGGER.error(String.format("Failed to initialize %s legacy license.", licensedModule.getModernName()), e);
            }
        }
    }

    private boolean hasValidLegacyLicense() {
        if(legacyLicenseManagers.isEmpty()) {
            return false;
        }

        for (LicenseManagerService licenseManager : legacyLicenseManagers.values()) {
            // One valid manager is enough to return true.
            if(licenseManager.isLicenseValid()) {
                return true;
            }
        }

        return false;
    }

    private void parseTemporaryAccessParams(CommandLine commandLine) {
        temporaryAccessParams = new TemporaryAccessParams(commandLine);
    }

    private void activateTrialLicensesFromDownloadKey() {
        // Dereferences temporaryAccessParams, so parseTemporaryAccessParams has to have run first.
        if(temporaryAccessParams.isSpecified()) {
            return;
        }

        try {
            TokenManager tokenManager = DefaultTokenManager.getInstance();
            String downloadKey = LicenseBootstrap.getDownloadKey();
            if(StringUtils.hasContent(downloadKey)) {
                // The cached key is cleared only when activation reports success.
                if(tokenManager.activateTrialLicenses(downloadKey)) {
                    LicenseBootstrap.clearDownloadKey();
                }
            }
        } finally {
            try {
                // The installer-file preference is reset whether or not a key existed or
                // activation threw; a failure to reset it is only logged.
                Install4JPreferences.setInstallerFileToEmpty();
            } catch (BackingStoreException e) {
                LOGGER.error("Failed to update the trial installation status for download key");
            }
        }
    }

    public void activateLegacyTrialLicenses() {
        try {
            // A null URL means there is no trial to fetch, and nothing is installed.
            URL url = LicenseUtil.getURLToDownloadTrial(LicenseBootstrap.getDownloadKey());
            if (url != null) {
                File licenseFile = LicenseFileUtil.getTrialLicenseAndUserSpecificInformation(
                        url,
                        LicenseManagerServiceFactory.getInstance().getUserIdentificationInformation()
                );

                // cachedDownloadKey was filled by the getDownloadKey call above when that key was
                // valid.
                if(new StartTrialAction().installLicensesFromFile(licenseFile, cachedDownloadKey)) {
                    LicenseBootstrap.clearDownloadKey();
                }
            }
        } catch (IOException e) {
            LOGGER.error("Failed to install trial license.", e);
        } catch (InvalidLicenseException e) {
            // An invalid license is shown to the user as well as logged, while I/O failures are
            // only logged.
            UISupport.showLicenseError(e.getMessage());
            LOGGER.error("Failed to install trial license.", e);
        } finally {
            try {
                Install4JPreferences.setInstallerFileToEmpty();
            } catch (BackingStoreException e) {
                LOGGER.error("Failed to update the trial installation status for download key");
            }
        }
    }

    public void initializeLicenses(@Nullable CommandLine commandLine, ActivationMode activationMode, boolean optimizelyUblEnabled) {
        LicenseManagerServiceFactory licenseManagerServiceFactory = LicenseManagerServiceFactory.getInstance();
        // The flag is set before isUblEnabled is queried below.
        licenseManagerServiceFactory.setOptimizelyUblEnabled(optimizelyUblEnabled);
        boolean isHeadless = RuntimeEnvironment.isCommandLine();

        if(licenseManagerServiceFactory.isUblEnabled()) {
            TokenManager tokenManager = DefaultTokenManager.getInstance();

            // These rules mute the no-license-found and expired notifications during start-up and
            // are always lifted in the finally block.
            tokenManager.addNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_NO_LICENSE_FOUND);
            tokenManager.addNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED);

            try {
                // Order matters: the trial activation reads the parsed parameters, and the legacy
                // managers exist before the UBL managers initialize.
                parseTemporaryAccessParams(commandLine);
                activateTrialLicensesFromDownloadKey();
                initLegacyLicenseManagers(activationMode);

                boolean hasStoredAuthTokens = tokenManager.hasStoredAuthToken();
                boolean hasSpecifiedTemporaryAccessParams = temporaryAccessParams.isSpecified();

                // The silent login runs only when a stored auth token or temporary access
                // parameters exist.
                if (hasStoredAuthTokens || hasSpecifiedTemporaryAccessParams) {
                    loginTokenManager(false);
                }

                LicenseBootstrap.initializeUblLicenseManagers(isHeadless);
                tokenManager.processInitializationErrors();
            } finally {
                tokenManager.removeNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_NO_LICENSE_FOUND);
                tokenManager.removeNotificationRule(TokenManager.NotificationRule.IGNORE_ACQUIRE_LICENSE_EXPIRED);

                // In headless mode, the license check runs even when initialization above threw.
                if(isHeadless) {
                    LicenseManagerServiceFactory.getInstance().checkLicenses("");
                }
            }
        } else {
            // On the legacy path, trial activation runs before the managers are initialized.
            activateLegacyTrialLicenses();
            initLegacyLicenseManagers(activationMode);
            if(isHeadless) {
                licenseManagerServiceFactory.checkLicenses("");
            }
        }
    }
}
