/*
 * Runs the test server's command-line license operations: deactivating, installing from a file,
 * installing a trial license keyed by the installer file name, and printing license details.
 * deactivateLicense, installLicense and showLicenseInfo each build their own Guice injector from
 * ReadyAPITestServerLicenseInitializerModule, while installTrialLicenseForDownloadKey uses the
 * caller's injector. Both install paths go through installLicenseFile, which backs up the current
 * server license and installs the file. It reverts the backup if the file yields no server license
 * or installation throws. Outcomes are reported on standard output.
 */
package com.welvitro.ready.smartest.license;

import com.eviware.soapui.support.StringUtils;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.Module;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.core.Install4JPreferences;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.AbstractLicenseUpdateAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.smartest.resource.FileTimestampsProvider;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Set;
import java.util.prefs.BackingStoreException;

public class LicenseHandler {

    /**
     * Prints the day, abbreviated month name and four-digit year separated by hyphens, with month
     * names in the default locale.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");

    /**
     * The download key is the text after the last occurrence of this separator in the installer
     * file name.
     */
    public static final String DOWNLOAD_KEY_SEPARATOR = "_";

    /**
     * Returns true only when the service returns a non-zero deactivation result, and only then is
     * the local license deleted; an invalid license returns false without asking the service to
     * deactivate.
     */
    public boolean deactivateLicense() {
        LicenseManagerService service = getLicenseManagerService();
        if (!service.isLicenseValid()) {
            System.out.println("License could not be deactivated - no valid license found!");
            return false;
        }

        boolean deactivated = service.deactivateLicense(null) != 0;
        if (deactivated) {
            System.out.println("License has been deactivated successfully!");
            service.deleteExistingLicense();
        } else {
            System.out.println("License could not be deactivated!");
        }

        return deactivated;
    }

    public boolean installLicense(String fileName) throws Exception {
        // A fresh injector per call means the validators and backup used for this install come
        // from a new object graph.
        Injector injector = Guice.createInjector(new Module[]{new ReadyAPITestServerLicenseInitializerModule()});
        return installLicenseFile(new File(fileName), injector);
    }

    /**
     * Installs a trial license for the download key taken from the installer file name.
     * Only tries to install the trial license if a download key was found.
     * A failed installation is printed but not rethrown.
     */
    public void installTrialLicenseForDownloadKey(Injector injector) {
        String installerFileName = Install4JPreferences.getTestServerInstallerFile();

        // Returning here happens before the try block, so the installer file preference is left as
        // it is.
        if (!StringUtils.hasContent(installerFileName)) {
            return;
        }

        try {
            File installerFile = new File(installerFileName);
            String fileName = installerFile.getName();

            // Example: for "server_ABC123.exe" the substring runs from after the last "_" to the
            // last ".", giving the key "ABC123".
            boolean extractDownloadKey = fileName.contains(DOWNLOAD_KEY_SEPARATOR) && fileName.contains(".");
            if (!extractDownloadKey) {
                return;
            }
            String downloadKey = fileName.substring(fileName.lastIndexOf(DOWNLOAD_KEY_SEPARATOR) + 1,
                    fileName.lastIndexOf("."));

            // The literal text "null" is skipped like an empty key, so "setup_null.exe" triggers
            // no download.
            if (StringUtils.hasContent(downloadKey) && !downloadKey.equalsIgnoreCase("null")) {
                try {
                    URL url = new URL(AbstractLicenseUpdateAction.LICENSE_SERVER_URL + "external_trial?downloadKey=" + downloadKey);
                    File file = LicenseFileUtil.downloadLicenseFileFromServer(url);
                    installLicenseFile(file, injector);
                } catch (Exception e) {
                    System.out.println("Failed to install trial license.");
                    System.out.println(e.getMessage());
                }
            }
        } finally {
            // The preference is emptied whether or not a key was found or installation succeeded,
            // so one recorded installer file leads to at most one attempt; a failure to persist
            // this is ignored.
            try {
                Install4JPreferences.setTestServerInstallerFileToEmpty();
            } catch (BackingStoreException ignore) {
            }
        }
    }


    /**
     * The anonymous TypeLiteral subclass keeps the generic Set type so Guice can find the binding
     * for a Set of validators, which a plain class key cannot express.
     */
    private Set<LicenseInstallationValidator> getValidators(Injector injector) {
        return injector.getInstance(Key.get(new TypeLiteral<Set<LicenseInstallationValidator>>() {
        }));
    }

    /**
     * A new injector is built on each call, so deactivateLicense and showLicenseInfo each work
     * with their own service for the server module.
     */
    private LicenseManagerService getLicenseManagerService() {
        return (((LicenseManagerServiceFactory) Guice.createInjector(new Module[]{new ReadyAPITestServerLicenseInitializerModule()}).
                getInstance(LicenseManagerServiceFactory.class)).getLicenseManagerServiceForModule(LicensedModule.ReadyAPIServer));
    }

    public boolean showLicenseInfo() throws IOException, InvalidLicenseException {
        LicenseManagerService service = getLicenseManagerService();
        service.initLicenseSupport(true, true);

        LicenseInfo licenseInfo = service.getLicenseInfo();
        // A missing license only prints a message; the method returns true either way, so its
        // result does not say whether a license exists.
        if (licenseInfo == null) {
            System.out.println("No license found!!");
        } else {
            printLicenseInfo(licenseInfo);
        }

        return true;
    }

    private void printLicenseInfo(LicenseInfo licenseInfo) throws IOException {
        System.out.println(String.format("License Number: %s", licenseInfo.getLicenseId()));
        System.out.println(String.format("License Type: %s", licenseInfo.getType().name()));
        System.out.println(String.format("Issue Date: %s", dateFormat.format(licenseInfo.getLicenseStartDate())));
        System.out.println(String.format("Expiration Date: %s", dateFormat.format(licenseInfo.getExpirationDate())));

        int execLimit = licenseInfo.getDailyTestCaseExecutionsQuota();
        // Available count is the daily quota minus the executions FileTimestampsProvider has
        // recorded; for example a quota of 100 with 30 recorded prints 70.
        int availableExecCount = execLimit - new FileTimestampsProvider(execLimit).readExecutionsCount();
        System.out.println(String.format("Capacity: %d test case executions/day, available: %d", execLimit, availableExecCount));
    }

    private boolean installLicenseFile(File file, Injector injector) throws Exception {
        Set<LicenseInstallationValidator> validators = getValidators(injector);
        BackupLicense licenseBackup = injector.getInstance(BackupLicense.class);

        try {
            // The backup must be taken before installing so that either revert below can restore
            // the previous license.
            licenseBackup.createLicenseBackupForModule(LicensedModule.ReadyAPIServer);
            Set<LicensedModule> modules = LicenseFileUtil.validateAndInstallLicensesFromFile(file, validators, new LicensedModule[0]);
            // Only a file that installs a server license counts as success; a file holding other
            // modules alone is reverted and gives false.
            if (modules.contains(LicensedModule.ReadyAPIServer)) {
                LicenseManagerService licenseManagerService = injector.getInstance(LicenseManagerServiceFactory.class)
                        .getLicenseManagerServiceForModule(LicensedModule.ReadyAPIServer);
                licenseManagerService.initLicenseSupport(true, true);

                System.out.println("License has been installed successfully!");
                printLicenseInfo(licenseManagerService.getLicenseInfo());
                return true;
            } else {
                // The revert covers every ReadyAPI licensed module, not only the server module
                // that was backed up.
                licenseBackup.revert(Arrays.asList(LicensedModule.getReadyApiLicensedModules()));
                return false;
            }
        } catch (Exception e) {
            licenseBackup.revert(Arrays.asList(LicensedModule.getReadyApiLicensedModules()));
            // The original exception is rethrown after reverting, so installLicense callers still
            // see why the install failed.
            throw e;
        } finally {
            // Runs on every outcome, including the successful return, so no backup outlives the
            // call.
            licenseBackup.clearBackUp();
        }
    }
}
