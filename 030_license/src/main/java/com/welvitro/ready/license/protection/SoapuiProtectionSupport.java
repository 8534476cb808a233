/*
 * Wraps a license launcher adapter for one licensed module and drives its license checks and
 * activation. The constructor builds a headless or graphical launcher from a config decrypted with
 * the module's key bytes. init() then caches the license and attaches the license listener.
 * checkLicense() either posts an activation request or delegates to the launcher. The activation
 * and checkout paths build a HeadlessLicenseIssueResolver from the launcher's first facade
 * connection config. All methods share the replaceable protectionLauncher field, and a static lock
 * guards the activation-request step across instances.
 */
package com.welvitro.ready.license.protection;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseImpl;
import com.jp.protection.pub.launch.ProtectionLauncherConfigReader;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.JProdLicenseData;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.ModuleLicenseInfo;
import com.welvitro.ready.license.analytics.ReadyApiLicenseAnalytics;
import com.welvitro.ready.license.api.ActivationMode;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.events.LicenseNeedsActivationMessage;
import com.welvitro.ready.license.exception.ExpireDateNotSetException;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.floating.ReadyHttpsLicensingServiceProvider;
import com.welvitro.ready.license.util.LicenseFileUtil;

import dev.entities.Customer;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoapuiProtectionSupport {
	private static Logger LOG = LoggerFactory.getLogger(SoapuiProtectionSupport.class);
	/**
	 * Algorithm name handed to the launcher config reader together with the module's decryption
	 * key bytes.
	 */
	private static final String SECURITY_ALGORITHM = "RSA - SunJCE - 512";
	/**
	 * Static, so one lock is shared by every instance; it covers only the pending-offline check
	 * and the posting of the activation request in checkLicense.
	 */
	private static final Lock activationLock = new ReentrantLock();

	private final LicensedModule licensedModule;
	private final LicenseState licenseState;
	private final boolean headless;


	private ProtectionLauncherAdapter protectionLauncher;
	/**
	 * Cached by init() and null until then; getLicense returns this cached value, while
	 * readLicense asks the launcher's reader each time.
	 */
	private License license;

	public static final String TRIAL = "trial";

	/**
	 * The launcher is built right here, so the config file is read at construction; headless picks
	 * the headless adapter instead of the graphical one.
	 */
	public SoapuiProtectionSupport(LicenseState licenseState, LicensedModule licensedModule, boolean headless) {
		super();
		if(licensedModule == null) {
			throw new IllegalStateException("Licensed Module can't be null!");
		}

		this.licenseState = licenseState;
		this.licensedModule = licensedModule;
		this.headless = headless;

		initProtectionLauncher();
	}

	/**
	 * Builds a fresh launcher from the same state, module and headless flag instead of sharing the
	 * other instance's launcher.
	 */
	public SoapuiProtectionSupport(SoapuiProtectionSupport protectionSupport) {
		this(protectionSupport.licenseState, protectionSupport.licensedModule, protectionSupport.headless);
	}

	public synchronized License readLicense() {
		return protectionLauncher.getLicenseReader().getLicense();
	}

	public String getLicenseFilePath() {
		return this.getLicenseFile().getAbsolutePath();
	}

	/**
	 * Returns null when the license file does not exist or the reader yields no license.
	 */
	public ModuleLicenseInfo getLicenseInfo() {
		ModuleLicenseInfo licenseInfo = null;
		if(isLicenseFilePresent()) {
			License license = readLicense();
			if(license != null) {
				licenseInfo = new JProdLicenseData(license, licensedModule);
			}
		}
		return licenseInfo;
	}

	public License getLicense() {
		return license;
	}

	/**
	 * Each call replaces protectionLauncher; provider registration is skipped when creation failed
	 * and returned null.
	 */
	public void initProtectionLauncher() {
		ProtectionLauncherConfigReader launcherConfigReader = new ProtectionLauncherConfigReader();
		launcherConfigReader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
		launcherConfigReader.setSecurityAlgorithm(SECURITY_ALGORITHM);

		protectionLauncher = createProtectionLauncher(launcherConfigReader, licensedModule.getLauncherFilePath(), headless);

		if(protectionLauncher != null) {
			ReadyHttpsLicensingServiceProvider.registerProvider(protectionLauncher.getLauncherConfig());
		}
	}

	public ProtectionLauncherAdapter getProtectionLauncher() {
		return protectionLauncher;
	}

	/**
	 * Reads the config, builds the adapter, and runs the adapter's init() before returning it; on
	 * an IOException it logs and returns null.
	 */
	private ProtectionLauncherAdapter createProtectionLauncher(ProtectionLauncherConfigReader configReader, String launcherConfigFilePath, boolean headless) {
		try {
			ProtectionLauncherAdapter protectionLauncherAdapter;

			if(headless) {
				protectionLauncherAdapter = new HeadlessProtectionLauncherAdapter(
						configReader.read(SoapuiProtectionSupport.class, launcherConfigFilePath), licensedModule);
			} else {
				protectionLauncherAdapter = new GraphicalProtectionLauncherAdapter(
						configReader.read(SoapuiProtectionSupport.class, launcherConfigFilePath), null, licensedModule);
			}

			protectionLauncherAdapter.init();
			return protectionLauncherAdapter;
		} catch (IOException e) {
			LOG.error("Could not read the Protection Launcher configuration file (launcher.png)", e);
			return null;
		}
	}

	/**
	 * Order matters: the license must be non-null and carry an expire date before the listener is
	 * attached, otherwise an exception is thrown and no listener is set.
	 */
	public void init() {
	   	license = readLicense();
	   	if(license == null) {
	   		throw new IllegalStateException("No license available!");
	   	}

		if(license.getLicenseExpireDate() == null) {
			throw new ExpireDateNotSetException("License without expire date");
		}

		protectionLauncher.initLicenseListener(licenseState);
   }

	/**
	 * When activation is needed, this always returns false, and any outcome arrives later through
	 * the async LicenseNeedsActivationMessage; otherwise the launcher decides.
	 */
	public synchronized boolean checkLicense(boolean displayGUI) throws HeadlessException {
		if (needsActivation()) {
			trackActivationRequired();
			activationLock.lock();
			try {
				// Pending offline activation is looked up per license number in user preferences.
				boolean hasPendingOfflineActivation = new UserPreferences().hasPendingOfflineActivation(readLicense().getLicenseNumber());
				// Skips posting only when nothing is pending offline and the file utility says not
				// to try; a pending offline activation is posted regardless.
				if (!hasPendingOfflineActivation && !shouldTryToActivate()) {
					return false;
				}
				EventBus.getEventBus().postAsync(new LicenseNeedsActivationMessage(licensedModule, this.protectionLauncher.getLicenseHost(),
						getLicenseFilePath(), hasPendingOfflineActivation));
			} finally {
				activationLock.unlock();
			}
			return false;
		}

		// When no activation info is stored under the module name, the current lock attribute is
		// stored before the launcher check runs.
		if (StringUtils.isBlank(new UserPreferences().getLicenseActivationInfo(licensedModule.name()))) {
			this.protectionLauncher.getLicenseHost().storeCurrentLockAttribute();
		}
		return this.protectionLauncher.checkLicense(displayGUI);
	}

    /**
     * Reloads license and launcher first, then returns a cancelled result if activation should not
     * be tried.
     */
    public LicenseActivationResult activateOnline(Customer customer) {
		reInitializeProtectionLauncher();
        if (shouldTryToActivate()) {
			getProtectionLauncher().getLicenseHost().getActivationLockKeys();
			return createLicenseIssueResolver().activateOnline(protectionLauncher.getLicenseHost(), customer);
		}
		return LicenseActivationResult.makeCancelledResult();
	}

    /**
     * init() reads through the current launcher before it is replaced, so the cached license comes
     * from the old launcher.
     */
    public void reInitializeProtectionLauncher() {
		init();
		initProtectionLauncher();
    }

	public boolean completeOfflineActivation(byte[] tokenData) {
		return createLicenseIssueResolver().saveLicense(protectionLauncher.getLicenseHost(), tokenData);
	}

	/**
	 * Uses only element 0 of the facade connection configs; an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private HeadlessLicenseIssueResolver createLicenseIssueResolver() {
		return new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(),
				protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
	}

	/**
	 * Analytics failures are swallowed so tracking can never stop a license check.
	 */
	private void trackActivationRequired() {
		try {
			HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro licenseHost = protectionLauncher.getLicenseHost();
			ReadyApiLicenseAnalytics.getInstance().trackLicenseRequiresActivationEvent(licenseHost, licensedModule);
		} catch (Exception ignore) {
			// no-op
		}
	}

	/**
	 * Any exception falls through to true, so an error leads to attempting activation.
	 */
	private boolean shouldTryToActivate() {
		try {
			return LicenseFileUtil.shouldTryToActivateLicense(licensedModule);
		} catch (Exception ignore) {}
		return true;
	}

	/**
	 * True only for a license that is not trial, not floating, and whose activation key is not
	 * among this machine's lock keys.
	 */
	private boolean needsActivation() {
		return !isTrialLicense() && !isFloating() && !isLicenseLockedToThisMachine();
	}

	/**
	 * Compares the license's activation key against the lock keys computed for that license on
	 * this machine.
	 */
	private boolean isLicenseLockedToThisMachine() {
		LicenseImpl license = (LicenseImpl) protectionLauncher.getLicenseHost().getLicense();
		return Arrays.asList(protectionLauncher.getLicenseHost().getActivationLockKeys(license)).contains(license.getActivationKey());
	}

	public String getLicenseActivationTimeString() {
		return protectionLauncher.getLicenseHost().loadSecretStorageProperty("activationTime", "");
	}

	/**
	 * The trial flag and activation key are captured before activation so that the reload decision
	 * below uses the pre-activation values.
	 */
	boolean activate(ActivationMode mode) throws ExpireDateNotSetException, IOException {
		boolean isTrialWas = isTrialLicense();
		final String activationKeyWas = protectionLauncher.getLicenseHost().getLicense().getActivationKey();

		// Runs only in ACTIVATE mode and only when needed; an unsuccessful result throws
		// IllegalStateException carrying the resolver's message.
		if(needsActivation() && mode == ActivationMode.ACTIVATE) {
			HeadlessLicenseIssueResolver resolver = new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(),
					protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
			LicenseActivationResult result = resolver.a(protectionLauncher.getLicenseHost(), licensedModule);
			if(! result.isActivationSuccessful()) {
				throw new IllegalStateException(result.getMessage());
			}
			protectionLauncher.getLicenseHost().storeCurrentLockAttribute();
		}

        if(!isTrialWas && activationKeyWas == null) {
        	// the newly obtained activation key has to be reloaded
        	initProtectionLauncher();
        	// Here the launcher is rebuilt before init(), so the cached license is read through
        	// the new launcher.
        	init();
        }

        // The final answer comes from checkLicense without GUI.
        return checkLicense(false);
	}

	private boolean isTrialLicense() {
		// A missing LicenseType defaults to "standard", so only an explicit "trial" value counts
		// as trial.
		String licenseType = protectionLauncher.getLicenseHost().getLicense().getProperty("LicenseType", "standard");
		return TRIAL.equals(licenseType);
	}

	public int deactivateLicense(boolean force) {
		return protectionLauncher.deactivateLicense(force);
	}

	/**
	 * Returns false when there is no license file or the reader returns no license.
	 */
	public boolean isFloating() {
		if(!isLicenseFilePresent()) {
			return false;
		}

		License license = protectionLauncher.getLicenseReader().getLicense();
		if(license == null) {
			return false;
		}

		// licensing model 4 denotes a floating license
		if(license.getUserLicensingModel() == 4) {
			return true;
		}

		return false;
	}

	/**
	 * The backup name swaps a trailing ".key" for ".dat" and lowercases the whole path, e.g.
	 * "/opt/App/License.key" becomes "/opt/app/license.dat"; the launcher is reinitialized only
	 * when both deletes succeed.
	 */
	public void deleteExistingLicense() {
		File licenseFile = getLicenseFile();
		if (licenseFile.delete()) {
			String licenseBackupFileName = licenseFile.getAbsolutePath().replaceAll(".key$", ".dat").toLowerCase();
			File licenseBackupFile = new File(licenseBackupFileName);
			if (licenseBackupFile.delete()) {
				reInitializeProtectionLauncher();
			}
		}
	}

	public void unlockFloatingLicense() {
		unlockFloatingLicense(true);
	}

	/**
	 * Unlocks, posts an async LicenseLostMessage with reason LICENSE_LOCK_REVOKED, and then
	 * optionally deletes the license files.
	 */
	public void unlockFloatingLicense(boolean deleteFile) {
		protectionLauncher.getLicenseHost().unlockLicense();
		EventBus.getEventBus().postAsync(new LicenseLostMessage(licensedModule.name(), LicenseLostMessage.Reason.LICENSE_LOCK_REVOKED));
		if (deleteFile) {
			deleteExistingLicense();
		}
	}

	/**
	 * The path comes from the launcher reader's license file.
	 */
	public boolean isLicenseFilePresent() {
		return new File(getLicenseFilePath()).exists();
	}

	private File getLicenseFile() {
		return protectionLauncher.getLicenseReader().getLicenseFile();
	}

	/**
	 * Returns null when no server address is stored.
	 */
	public String getFloatingLicenseServerAddress() {
		return protectionLauncher.getLicenseHost().loadSecretStorageProperty("licensingServerAddress", null);
	}

	/**
	 * Uses the stored floating server address, which may be null.
	 */
	public void checkoutFloatingLicense() throws InvalidLicenseException {
		HeadlessLicenseIssueResolver issueResolver = new HeadlessLicenseIssueResolver(protectionLauncher.getProductInfo(),
				protectionLauncher.getLauncherConfig().getFacadeConnectionConfigs()[0]);
		issueResolver.a(protectionLauncher.getLicenseHost(), getFloatingLicenseServerAddress());
	}
}
