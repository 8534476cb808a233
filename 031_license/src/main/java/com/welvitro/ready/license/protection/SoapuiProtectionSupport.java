/*
 * Wraps a protection launcher adapter that reads, checks, activates and deletes the license for
 * one licensed module. The constructor builds the adapter straight away, and
 * initProtectionLauncher is called again whenever the license files on disk change, so the
 * protectionLauncher field is replaced at those points. Most public methods go through that
 * adapter's license reader or license host, and the key file path always comes from the reader.
 * Code that replaces the license (restore, headless activation, trial deletion) follows
 * initProtectionLauncher with init, which checks the license and registers the license listener.
 */
package com.welvitro.ready.license.protection;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.google.inject.Inject;
import com.ibm.wsdl.util.IOUtils;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseHost;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.LicenseReaderIssueResolver;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.jp.protection.pub.pro.LicenseHostPro;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.protection.floating.ReadyRmiLicensingServiceProvider;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseUtil;
import com.welvitro.ready.util.ReadyTools;

import java.awt.Component;
import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Configures the Protection Launcher for use in SoapUI. Manages the
 * ProtectionLauncher instance and provides wrappers around its functions.
 */
public class SoapuiProtectionSupport
{
    /**
     * Compared with the "LicenseType" license property to tell trial licenses from others.
     */
    public static final String TRIAL = "trial";
    /**
     * Replaced on every initProtectionLauncher call, so a reader or host obtained from it before a
     * re-init belongs to the old launcher.
     */
    protected ProtectionLauncherAdapter protectionLauncher;

    private final LicensedModule licensedModule;
    private final LicenseState licenseState;
    private final boolean headless;

    @Inject
    public SoapuiProtectionSupport(LicenseState licenseState,
                                   LicensedModule licensedModule,
                                   boolean headless)
    {
        // Both headless and licensedModule must be set before initProtectionLauncher runs, because
        // it reads them.
        this.headless = headless;
        if (licensedModule != null)
        {
            this.licensedModule = licensedModule;
        }
        else
        {
            throw new IllegalStateException("Licensed Module can't be null!");
        }

        this.licenseState = licenseState;
        initProtectionLauncher();
    }

    public License readLicense()
    {
        // Returns whatever the reader yields, which may be null; getLicenseData and init check for
        // that.
        return protectionLauncher.getLicenseReader().getLicense(true);
    }

    public String getLicenseFilePath()
    {
        return getLicenseFile2().getAbsolutePath();
    }

    public LicenseData createLicenseDataForLicenseFile(File licenseFile) throws IOException
    {
        // Null here means no key file existed, and the finally block then deletes the copied file
        // instead of restoring.
        File originalLicenseFiles = backupLicenseFiles();

        // The current issue resolver is kept so it can be put back after the candidate file has
        // been read without it.
        LicenseReaderIssueResolver issueResolver = protectionLauncher.getLicenseReader().getIssueResolver();
        try
        {
            if (licenseFile != null)
            {
                protectionLauncher.getLicenseReader().setIssueResolver(null);
                // Overwrites the installed key file with the candidate; with a null licenseFile
                // the installed license is read unchanged.
                FileUtils.copyFile(licenseFile, protectionLauncher.getLicenseReader().getLicenseFile());
            }
            return getLicenseData();
        }
        finally
        {
            // Runs even if the copy or read fails, so the installed license is put back or the
            // candidate file removed in every case.
            protectionLauncher.getLicenseReader().setIssueResolver(issueResolver);
            if (originalLicenseFiles != null)
            {
                try
                {
                    restoreLicenseFiles(originalLicenseFiles);
                }
                catch (ExpireDateNotSetException e)
                {
                    // A restored license without an expiry date is only printed here, so the
                    // caller still receives the candidate's data.
                    e.printStackTrace();
                }
            }
            else
            {
                if (getLicenseFile2().exists())
                {
                    getLicenseFile2().delete();
                }
            }
        }
    }

    public LicenseData getLicenseData() throws IOException
    {
        // Stays null when there is no key file or the reader returns no license.
        LicenseData licenseData = null;
        if (new File(getLicenseFilePath()).exists())
        {
            final License tempLicense = readLicense();
            if (tempLicense != null)
            {
                // Converts the read license through LicenseUtil.initOldStyleLicense before
                // wrapping it, then tags it with this module.
                licenseData = new LicenseData(LicenseUtil.initOldStyleLicense(tempLicense));
                licenseData.setLicensedModule(licensedModule);
            }
        }
        return licenseData;
    }

    public void initProtectionLauncher()
    {
        ProtectionLauncherConfigReader protectionLauncherConfigReader = new ProtectionLauncherConfigReader();
        // The module's decryption key bytes and the fixed algorithm name configure how the
        // launcher file is read.
        protectionLauncherConfigReader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
        protectionLauncherConfigReader.setSecurityAlgorithm("RSA - SunJCE - 512");
        protectionLauncher = createLauncherAdapter(protectionLauncherConfigReader, licensedModule.getLauncherFilePath(),
            headless);
        // isFloating reads the license through the adapter just created, so the first adapter must
        // exist before this check.
        if (headless && isFloating())
        {
            // Need to create a launcher that uses graphical dialogs for floating sessions
            protectionLauncher = createLauncherAdapter(protectionLauncherConfigReader,
                licensedModule.getLauncherFilePath(), false);

        }
        // Registers the config of whichever adapter was finally kept.
        ReadyRmiLicensingServiceProvider.registerProvider(protectionLauncher.getLauncherConfig());
    }

    private ProtectionLauncherAdapter createLauncherAdapter(ProtectionLauncherConfigReader confReader,
                                                            String launcherFilePath,
                                                            boolean headless)
    {
        // Stays null if the launcher configuration cannot be read; the IOException is only logged.
        ProtectionLauncherAdapter launcherAdapter = null;
        try
        {
            if (headless)
            {
                launcherAdapter = new HeadlessProtectionLauncherAdapter(
                    confReader.read(SoapuiProtectionSupport.class, launcherFilePath), licensedModule);
            }
            else
            {
                launcherAdapter = new GraphicalProtectionLauncherAdapter(
                    confReader.read(SoapuiProtectionSupport.class, launcherFilePath), null, licensedModule);
            }
            // init runs on the new adapter before it is returned, for both headless and graphical
            // variants.
            launcherAdapter.init();
        }
        catch (IOException e)
        {
            SoapUI.logError(e, "Could not read the Protection Launcher configuration file (launcher.png)");
        }
        return launcherAdapter;
    }

    /*
     * Restores the backed-up license key files and re-checks the original license.
     */
    private void restoreLicenseFiles(File backupDir) throws IOException, ExpireDateNotSetException
    {
        // reload existing key files
        File[] backupFiles = backupDir.listFiles();
        // listFiles gives null when backupDir is not a readable directory, in which case nothing
        // is copied.
        if (backupFiles != null)
        {
            for (File backupFile : backupFiles)
            {
                // Each backed-up file goes back into the key file's directory under its original
                // name, so both the key and the dat file return.
                FileUtils.copyFile(backupFile, new File(getLicenseFile2().getParentFile(), backupFile.getName()));
            }
        }

        // remove backup dir
        try
        {
            // A leftover temporary directory does not stop the restore, so deletion errors are
            // ignored.
            FileUtils.deleteDirectory(backupDir);
        }
        catch (IOException e)
        {
            // ignore
        }

        // check the original license
        initProtectionLauncher();
        // The launcher is rebuilt first because its reader state came from the candidate file.
        init();
        final License license = protectionLauncher.getLicenseReader().getLicense();
        // Only a license whose expiry is not before now is rechecked; with expiry yesterday,
        // before(now) is true and the check is skipped.
        if (!license.getLicenseExpireDate().before(new Date()))
        {
            checkLicense(false);
        }
    }

    private File backupLicenseFiles() throws IOException
    {
        File originalLicenseFile = getLicenseFile2();

        // Returns a temporary directory holding copies only when a key file exists, otherwise
        // null.
        if (originalLicenseFile.exists())
        {
            File originalFilesDir = ReadyTools.createTemporaryDirectory();

            // copy original key file
            FileUtils.copyFile(originalLicenseFile, new File(originalFilesDir, originalLicenseFile.getName()));

            // copy dat file
            File originalDatFile = new File(originalLicenseFile.getAbsolutePath().replaceAll(".key$", ".dat"));
            // The dat path swaps a trailing "key" for "dat", e.g. /x/license.key becomes
            // /x/license.dat; a missing dat file is simply not backed up.
            if (originalDatFile.exists())
            {
                FileUtils.copyFile(originalDatFile, new File(originalFilesDir, originalDatFile.getName()));
            }
            return originalFilesDir;
        }
        return null;
    }

    public void init() throws ExpireDateNotSetException
    {
        License license = readLicense();

        if (license == null)
        {
            // Checked before the expiry date so a missing license fails with
            // IllegalStateException, not ExpireDateNotSetException.
            throw new IllegalStateException("No license available!");
        }

        if (license.getLicenseExpireDate() == null)
            throw new ExpireDateNotSetException("License without expire date");

        // The listener is registered only after the license has passed both checks.
        protectionLauncher.initLicenseListener(licenseState);
    }

    public void showAboutDialog()
    {
        protectionLauncher.showAboutDialog();
    }

    public boolean checkLicense(boolean isInteractive) throws HeadlessException
    {
        boolean licensOk = protectionLauncher.checkLicense(isInteractive);
        // A license that checks out but whose agreement is not accepted raises an exception rather
        // than returning false.
        if (licensOk
            && !protectionLauncher.getLicenseHost().isLicenseAccepted())
            throw new IllegalStateException(
                "End User License Agreement not accepted for module " + licensedModule.name());
        return licensOk;
    }

    public boolean checkHeadlessLicense() throws ExpireDateNotSetException, IOException
    {
        // Licenses lacking a "LicenseType" property count as "standard", so not trial.
        boolean isTrial = TRIAL.equals(protectionLauncher.getLicenseHost().getLicense().getProperty(
            "LicenseType", "standard"));

        String activationKey = null;
        if (!isTrial && !isFloating())
        {
            final LicenseHost host = protectionLauncher.getLicenseHost();
            // The presence of the "pr.ak" property decides whether activation has already
            // happened.
            activationKey = host.getLicense().getProperty("pr.ak", null);

            if (activationKey == null)
            {
                // The resolver uses the first facade connection config of the launcher.
                HeadlessLicenseIssueResolver issueResolver = new HeadlessLicenseIssueResolver(
                    protectionLauncher.getProductInfo(),
                    protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);

                if (!issueResolver.activateLicense(protectionLauncher.getLicenseHost(), null))
                {
                    throw new IllegalStateException("Could not activate license.");
                }
            }
        }

        // Only trial installs are tracked as new installs when the agreement is accepted here.
        if (!ensureLicenseAccepted(isTrial))
        {
            throw new IllegalStateException("User agreement not accepted.");
        }

        // activationKey is still null for floating licenses as well, so they are also
        // re-initialised here, not only freshly activated ones.
        if (!isTrial && activationKey == null)
        {
            // re-init protection after the license has been activated
            initProtectionLauncher();
            init();
        }

        return checkLicense(false);
    }

    private boolean ensureLicenseAccepted(boolean trackNewInstall) throws IOException
    {
        LicenseHost licenseHost = protectionLauncher.getLicenseHost();
        if (!licenseHost.isLicenseAccepted())
        {
            // The prompt decides the outcome; a refusal returns false without tracking.
            if (!promptUserForLicenseAgreement())
                return false;
            licenseHost.setLicenseAccepted(true);
            if (trackNewInstall)
                ReadyApiLicenseAnalytics.trackEvent(ReadyApiActions.INSTALL_LICENSE.name(), getLicenseData());
        }
        return true;
    }

    public boolean promptUserForLicenseAgreement()
    {
        LicenseHost licenseHost = protectionLauncher.getLicenseHost();
        String licenseText;
        // Declining to view the text marks the license as not accepted and returns false without
        // showing it.
        if (!CommandLineUtils.userConfirmsToYesNoPrompt(CommandLineUtils.LICENSE_AGREEMENT_MESSAGE,
            "View license agreement now?"))
        {
            licenseHost.setLicenseAccepted(false);
            return false;
        }
        try
        {
            licenseText = IOUtils.getStringFromReader(new BufferedReader(new InputStreamReader(
                SoapuiProtectionSupport.class.getResourceAsStream("/com/eviware/soapui/resources/conf/SoapUI-license.txt"))));
            if (CommandLineUtils.userConfirmsToYesNoPrompt(licenseText,
                "Do you accept the above terms and conditions?"))
            {
                licenseHost.setLicenseAccepted(true);
            }
            // Returns the host's flag, so declining the terms returns the value it had before,
            // which ensureLicenseAccepted has already seen as false.
            return licenseHost.isLicenseAccepted();
        }
        catch (final IOException e)
        {
            // A failure reading the bundled license text counts as not accepted.
            System.err.println("Unexpected error - unable to read license text");
            return false;
        }
    }

    public boolean upgradeLicense(final Component component)
    {
        return protectionLauncher.upgradeLicense(component);
    }

    public int deactivateLicense(final Component component)
    {
        return protectionLauncher.deactivateLicense(component);
    }

    public boolean isFloating()
    {
        // Without a key file no license is read and false is returned.
        if (!isLicenseFilePresent())
            return false;
        License license = protectionLauncher.getLicenseReader().getLicense();
        // True only when the license's user licensing model equals 4.
        if (license != null && license.getUserLicensingModel() == 4)
            return true;
        else
            return false;
    }

    public boolean canRenew()
    {
        LicenseReader licenseReader = protectionLauncher.getLicenseReader();

        // A missing key file or unreadable license means renewal is not offered.
        if (!licenseReader.getLicenseFile().exists() || licenseReader.getLicense() == null)
            return false;

        // The property value is looked up as a ProtectionLicenseType constant; every type except
        // trial can be renewed.
        return !ProtectionLicenseType.valueOf(licenseReader.getLicense().getProperty(
            "LicenseType", LicenseType.TRIAL.name())).equals(ProtectionLicenseType.trial);
    }

    public void deleteExistingTrialLicense() throws IOException, ExpireDateNotSetException
    {
        LicenseData licenseData = getLicenseData();
        if (licenseData != null && licenseData.isTrial())
        {
            // Non-trial licenses are kept, but the launcher is rebuilt and init runs either way,
            // so init fails when no license remains.
            deleteExistingLicense();
        }

        initProtectionLauncher();
        init();
    }

    public void deleteExistingLicense()
    {
        File existingLicenseFile = getLicenseFile2();
        existingLicenseFile.delete();
        // The dat file name is derived the same way as in backupLicenseFiles; both delete results
        // are ignored.
        new File(existingLicenseFile.getAbsolutePath().replaceAll(".key$", ".dat")).delete();
    }

    public void unlockFloatingLicense()
    {
        ((LicenseHostPro) protectionLauncher.getLicenseHost()).unlockLicense();
        // Posted asynchronously after the lock is released, before the local files are removed.
        ReadyApiCoreModule.getEventBus().postAsync(
            new LicenseLostMessage(licensedModule.name(), LicenseLostMessage.Reason.LicenseLockRevoked));
        deleteExistingLicense();
    }

    public boolean isLicenseFilePresent()
    {
        return new File(getLicenseFilePath()).exists();
    }

    private File getLicenseFile2()
    {
        // The single source of the key file location for every method here.
        return protectionLauncher.getLicenseReader().getLicenseFile();
    }

    public String getFloatingLicenseServerAddress()
    {
        // Null when secret storage holds no server address.
        return protectionLauncher.getLicenseHost().loadSecretStorageProperty("licensingServerAddress", null);
    }
}
