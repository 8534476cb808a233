/*
 * Wraps a protection launcher built from a launcher config resource that is read with the licensed
 * module's decryption key, and exposes license reading, checking, activation, deactivation and
 * floating-license operations on it. initProtectionLauncher builds the headless launcher adapter
 * and registers the HTTPS licensing provider from its config. The constructor calls it, and
 * revertOldLicense and checkHeadlessLicense call it again to pick up a changed license file.
 * createLicenseDataForLicenseFile reads another license file by copying it over the installed one
 * for the read, then restores the backup or deletes the copy. Activation calls build a fresh
 * HeadlessLicenseIssueResolver each time.
 */
package com.welvitro.ready.license.protection;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.protection.floating.ReadyHttpsLicensingServiceProvider;

import dev.entities.Customer;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

public class SoapuiProtectionSupport {
    private static final String SECURITY_ALGORITHM = "RSA - SunJCE - 512";
    public static final String TRIAL = "trial";
    protected ProtectionLauncherAdapter protectionLauncher;
    private final LicensedModule licensedModule;
    private final LicenseState licenseState;

    @Inject
    public SoapuiProtectionSupport(LicenseState licenseState, LicensedModule licensedModule) {
        if (licensedModule == null) {
            throw new IllegalStateException("Licensed Module can't be null!");
        }
        this.licensedModule = licensedModule;
        this.licenseState = licenseState;
        initProtectionLauncher();
    }

    /**
     * Synchronized on this together with checkLicense, so a read and a check on the shared
     * launcher never run at the same time.
     */
    public synchronized License readLicense() {
        return protectionLauncher.getLicenseReader().getLicense();
    }

    public String getLicenseFilePath() {
        return getLicenseFile().getAbsolutePath();
    }

    /**
     * Passing null skips the copy and reads whatever license is installed, still backing it up and
     * restoring it afterwards.
     */
    public LicenseData createLicenseDataForLicenseFile(File licenseFile) throws IOException {
        File backupFolder = backupOldLicense();
        LicenseReaderIssueResolver issueResolver = protectionLauncher.getLicenseReader().getIssueResolver();
        // The issue resolver is removed only while the supplied file is read and is put back in
        // the finally block, even when the copy or the read throws.
        try {
            if (licenseFile != null) {
                protectionLauncher.getLicenseReader().setIssueResolver(null);
                FileUtils.copyFile(licenseFile, protectionLauncher.getLicenseReader().getLicenseFile());
            }
            return getLicenseData();
        } finally {
            protectionLauncher.getLicenseReader().setIssueResolver(issueResolver);
            // With a backup, the old files are copied back and the launcher rebuilt; without one,
            // the copied-in file is deleted so no license stays installed.
            if (backupFolder != null) {
                try {
                    revertOldLicense(backupFolder);
                } catch (ExpireDateNotSetException e) {
                    // Only printed, so the license data read above is still returned; an
                    // IOException from the restore does propagate.
                    e.printStackTrace();
                }
            } else if (getLicenseFile().exists() && !getLicenseFile().delete()) {
                System.out.println();
            }
        }
    }

    /**
     * Returns null when there is no file at the license path or the reader yields no license.
     */
    public LicenseData getLicenseData() throws IOException {
        LicenseData licenseData = null;
        if (new File(getLicenseFilePath()).exists()) {
            License license = readLicense();
            if (license != null) {
                licenseData = new LicenseData(license);
                licenseData.setLicensedModule(licensedModule);
            }
        }
        return licenseData;
    }

    /**
     * Each call replaces protectionLauncher with a new adapter and registers the HTTPS provider
     * again from the new launcher config.
     */
    public void initProtectionLauncher() {
        ProtectionLauncherConfigReader reader = new ProtectionLauncherConfigReader();
        reader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
        reader.setSecurityAlgorithm(SECURITY_ALGORITHM);

        protectionLauncher = getProtectionLauncher(reader, licensedModule.getLauncherFilePath());
        ReadyHttpsLicensingServiceProvider.registerProvider(protectionLauncher.getLauncherConfig());
    }

    public void reInitializeProtectionLauncher() {
        initProtectionLauncher();
    }

    public ProtectionLauncherAdapter getProtectionLauncher() {
        return protectionLauncher;
    }

    private ProtectionLauncherAdapter getProtectionLauncher(ProtectionLauncherConfigReader aReader, String aLauncherConfigResourceName) {
        try {
            // On an IOException from reading the config, the stack trace is printed and null is
            // returned.
            ProtectionLauncherAdapter result = new HeadlessProtectionLauncherAdapter(aReader.read(SoapuiProtectionSupport.class, aLauncherConfigResourceName), licensedModule);
            result.init();
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies every backed-up file into the license file's folder, drops the temp folder, rebuilds
     * the launcher and listener, and runs a license check only when the expire date is not before
     * now.
     */
    private void revertOldLicense(File backupFolder) throws IOException, ExpireDateNotSetException {
        File[] backupFiles = backupFolder.listFiles();
        if (backupFiles != null) {
            for (File file : backupFiles) {
                FileUtils.copyFile(file, new File(getLicenseFile().getParentFile(), file.getName()));
            }
        }

        try {
            FileUtils.deleteDirectory(backupFolder);
        } catch (IOException ignore) {
            //ignore, temp folder
        }
        initProtectionLauncher();
        init();

        if (!protectionLauncher.getLicenseReader().getLicense().getLicenseExpireDate().before(new Date())) {
            checkLicense(false);
        }
    }

    /**
     * Copies the license file and, if present, its companion (same path with a trailing ".key"
     * turned into ".dat", e.g. app.key to app.dat) into a new random-named folder under
     * java.io.tmpdir; returns null when no license file exists.
     */
    private File backupOldLicense() throws IOException {
        File licenseFile = getLicenseFile();
        boolean backupKeyFile = licenseFile.exists();

        if (backupKeyFile) {
            File tempFolder = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());

            FileUtils.copyFile(licenseFile, new File(tempFolder, licenseFile.getName()));
            File secretFile = new File(licenseFile.getAbsolutePath().replaceAll(".key$", ".dat"));
            if (secretFile.exists()) {
                FileUtils.copyFile(secretFile, new File(tempFolder, secretFile.getName()));
            }

            return tempFolder;
        }

        return null;
    }

    /**
     * Requires a readable license with an expire date; otherwise it throws before the listener is
     * registered.
     */
    public void init() throws ExpireDateNotSetException {
        License license = readLicense();

        if (license == null) {
            throw new IllegalStateException("No license available!");
        } else if (license.getLicenseExpireDate() == null) {
            throw new ExpireDateNotSetException("License without expire date");
        }
        protectionLauncher.initLicenseListener(licenseState);
    }

    //Main method to check license
    public synchronized boolean checkLicense(boolean forceLicenseRead) throws HeadlessException {
        return protectionLauncher.checkLicense(forceLicenseRead);
    }

    public boolean checkHeadlessLicense(boolean reReadLicense) throws ExpireDateNotSetException, IOException, InvalidLicenseException {
        // Assumes the launcher's license host is a ReadyApiLicenseHostPro and its license a
        // LicenseImpl.
        HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro licenseHost = (HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro) protectionLauncher.getLicenseHost();
        LicenseImpl license = (LicenseImpl) licenseHost.getLicense();

        // LicenseType defaults to "standard", so only an explicit "trial" value makes the license
        // a trial.
        boolean isTrialLicense = TRIAL.equals(license.getProperty("LicenseType", "standard"));
        String activationKey = null;

        if (!isTrialLicense && !isFloating()) {
            activationKey = license.getActivationKey();
            // The license counts as activated when its activation key is among the host's lock
            // keys; on a re-read without a match it is activated through the resolver, and a
            // failed activation throws with the resolver's message.
            boolean validLicenseKeyExists = Arrays.asList(licenseHost.getActivationLockKeys(license)).contains(activationKey);
            if (reReadLicense && !validLicenseKeyExists) {
                HeadlessLicenseIssueResolver headlessIssueResolver = getIssueResolver();
                LicenseActivationResult activationResult = headlessIssueResolver.activateLicense(protectionLauncher.getLicenseHost(), licensedModule);

                if (!activationResult.isActivationSuccessful()) {
                    throw new IllegalStateException(activationResult.getMessage());
                }
            }
        }

        // Non-trial licenses with no activation key read here, such as floating ones, get the
        // launcher rebuilt and init run before the final check.
        if (!isTrialLicense && activationKey == null) {
            initProtectionLauncher();
            init();
        }
        return checkLicense(false);
    }

    public LicenseActivationResult activateOnline(Customer customer) {
        return getIssueResolver().activateOnline(protectionLauncher.getLicenseHost(), customer);
    }

    public boolean deactivateOnline() {
        return getIssueResolver().deactivateOnline(protectionLauncher.getLicenseHost());
    }

    public int deactivateLicense(Component anOwner) throws InvalidLicenseException {
        return protectionLauncher.deactivateLicense(anOwner);
    }

    public int deactivateLicense(boolean isHeadlessMode) {
        try {
            // Uses no owner component and rethrows InvalidLicenseException as the
            // LicenseException.
            return deactivateLicense((Component) null);
        } catch (InvalidLicenseException e) {
            throw new LicenseException(e.getMessage(), e);
        }
    }

    public String getLicenseActivationTimeString() {
        // Returns an empty string when no activation time is stored.
        return protectionLauncher.getLicenseHost().loadSecretStorageProperty("activationTime", "");
    }

    public String getFloatingLicenseServerAddress() {
        // Returns null when no server address is stored.
        return protectionLauncher.getLicenseHost().loadSecretStorageProperty("licensingServerAddress", null);
    }

    public void checkoutFloatingLicense() throws InvalidLicenseException {
        checkoutFloatingLicense(getFloatingLicenseServerAddress());
    }

    public boolean isFloating() {
        if (!isLicenseFilePresent()) {
            return false;
        }

        License license = protectionLauncher.getLicenseReader().getLicense();
        // licensing model 4 is the floating model
        return license != null && license.getUserLicensingModel() == 4;
    }

    public void deleteExistingLicense() {
        File licenseFile = getLicenseFile();

        if (licenseFile.exists()) {
            if (!licenseFile.delete()) {
                System.out.println("Warning : couldn't delete the license file.");
            }
        }

        // The companion .dat file is deleted whether or not it exists, and the result of the
        // delete is ignored.
        File sessionFile = new File(licenseFile.getAbsolutePath().replaceAll(".key$", ".dat"));
        sessionFile.delete();
    }

    public boolean checkoutFloatingLicense(String licenseServerAddress) throws InvalidLicenseException {
        HeadlessLicenseIssueResolver headlessIssueResolver = getIssueResolver();
        return headlessIssueResolver.getFloatingLicense(protectionLauncher.getLicenseHost(), licenseServerAddress);
    }

    private HeadlessLicenseIssueResolver getIssueResolver() {
        // Built anew on each call from the launcher's product info and its first facade connection
        // config.
        return new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(), protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
    }

    public void unlockFloatingLicense() {
        // The host releases the license first; then the local license and .dat files are removed.
        protectionLauncher.getLicenseHost().unlockLicense();
        deleteExistingLicense();
    }

    public boolean isLicenseFilePresent() {
        return new File(getLicenseFilePath()).exists();
    }

    private File getLicenseFile() {
        return protectionLauncher.getLicenseReader().getLicenseFile();
    }

    public String getOfflineActivationKey() {
        return protectionLauncher.getLicenseHost().getActivationKey();
    }

    public boolean completeOfflineActivation(byte[] activationKey) {
        return getIssueResolver().saveLicense(protectionLauncher.getLicenseHost(), activationKey);
    }

    public String getOfflineDeactivationKey() {
        return protectionLauncher.getLicenseHost().deactivateLicense();
    }
}
