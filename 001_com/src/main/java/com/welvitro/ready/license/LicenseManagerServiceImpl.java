/*
 * Manages one licensed module's license by handing file, activation and floating-license work to
 * the protection support obtained from the injected ProtectionLicense, and judging validity from
 * the injected LicenseState. initLicenseSupport loads and checks the license once, guarded by a
 * flag. isLicenseValid calls it lazily, so callers need not initialize first. A license counts as
 * valid only when its file exists on disk, the state holds license info, that info is not expired
 * and the checked flag is set. Operations that replace or release a license clear the state, and
 * the floating-license ones then force a re-read.
 */
package com.welvitro.ready.license;

import com.google.inject.Inject;
import com.jp.protection.pub.License;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.OfflineActivationDetails;
import com.welvitro.ready.license.api.OfflineDeactivationDetails;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.exception.StartDateInFutureException;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicense;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.util.LicenseUtil;

import dev.entities.Customer;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.prefs.BackingStoreException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of LicenseManagerService
 * 
 */
public class LicenseManagerServiceImpl implements LicenseManagerService {

	private static Logger logger = LoggerFactory.getLogger(LicenseManagerServiceImpl.class);
	private ProtectionLicense protectionLicense;
	private final LicenseState licenseState;
	private LicensedModule licensedModule;
	/**
	 * Stays false until the first initLicenseSupport call; isLicenseValid uses it to start lazy
	 * initialization.
	 */
	private boolean initLicenseCalled;

	@Inject
	public LicenseManagerServiceImpl(LicenseState licenseState, LicensedModule licensedModule) {
		this.licenseState = licenseState;
		this.licensedModule = licensedModule;
	}

	/**
	 * Setter injection: protectionLicense stays null until Guice calls this, and most methods
	 * dereference it, so the instance cannot do license work before injection.
	 */
	@Inject
	public void setProtectionLicense(ProtectionLicense protectionLicense) {
		this.protectionLicense = protectionLicense;
	}

	/**
	 * @param reReadLicense - when false, does nothing if the license support has already been initialized
	 */
	@Override
	public void initLicenseSupport(boolean reReadLicense) throws IOException, InvalidLicenseException {
		// With reReadLicense false, a second call does nothing; true makes the launcher and
		// license be processed again, as installFloatingLicense and checkInFloatingLicense
		// request.
		if (this.initLicenseCalled && !reReadLicense) {
			return;
		}
		protectionLicense.getSoapuiProtectionSupport().initProtectionLauncher();
		boolean isLicenseFilePresent = isLicensePresent();
		// The flag is set before the check, so the isLicenseValid calls made further down
		// (directly and through saveLicenseVersionForModule) do not start initialization again.
		initLicenseCalled = true;
		// A full check runs only for a present license that is neither expired nor not yet
		// started; version and installation type are saved only on a forced re-read that ends
		// valid.
		if (isLicenseFilePresent && !protectionLicense.checkLicenseExpired() && !protectionLicense.isStartDateInFuture()
		) {
			protectionLicense.checkLicense(reReadLicense);
			if (isLicenseValid() && reReadLicense) {
				saveProductVersionAndInstallationType();
			}
		} else if (isLicenseFilePresent) {
			// if the license has expired, read it anyway
			License license = protectionLicense.getSoapuiProtectionSupport().readLicense();
			// Wraps the license only when it has an expiry date already in the past; a null
			// license or a missing date is skipped.
			if (license != null && license.getLicenseExpireDate() != null && license.getLicenseExpireDate().before(new Date())) {
				LicenseData licenseData = new LicenseData(license);
				licenseData.setLicensedModule(this.licensedModule);
			}
		}
	}

	@Override
	public void deleteExistingLicense() {
		// Deletes the file through the support, then clears the state so isLicenseValid and
		// getLicenseInfo stop reporting the old license.
		protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
		invalidateLicense();
	}

	@Override
	public OfflineActivationDetails initiateOfflineActivation() throws IOException {
		SoapuiProtectionSupport protectionSupport = protectionLicense.getSoapuiProtectionSupport();
		return new OfflineActivationDetails(protectionSupport.getLicenseData().getLicenseId(),
				protectionSupport.getOfflineActivationKey());
	}

	@Override
	public OfflineDeactivationDetails deactivateOffline() {
		// A valid license is required because the license id comes from getLicenseInfo, which
		// returns null when nothing is loaded.
		if (!isLicenseValid()) {
			throw new IllegalStateException("Cannot get offline deactivation information - no valid license found");
		}

		return new OfflineDeactivationDetails(getLicenseInfo().getLicenseId(),
				protectionLicense.getSoapuiProtectionSupport().getOfflineActivationKey(),
				protectionLicense.getSoapuiProtectionSupport().getOfflineDeactivationKey());
	}

	/**
	 * @return result with the message "Activated" on success or "Not activated" on failure
	 */

	@Override
	public LicenseActivationResult completeOfflineActivation(byte[] activationKey) {
		boolean activationCompleted = protectionLicense.getSoapuiProtectionSupport().completeOfflineActivation(
				activationKey);
		String message = activationCompleted ? "Activated" : "Not activated";
		return new LicenseActivationResult(message, activationCompleted);
	}

	@Override
	public SoapuiProtectionSupport getProtectionHelper() {
		return protectionLicense.getSoapuiProtectionSupport();
	}

	private boolean isLicensePresent() {
		return protectionLicense.getSoapuiProtectionSupport().isLicenseFilePresent();
	}

	@Override
	public String getLicenseFilePath() {
		return protectionLicense.getSoapuiProtectionSupport().getLicenseFilePath();
	}

	@Override
	public LicenseActivationResult activateLicenseOnline(Customer customer) {
		return protectionLicense.getSoapuiProtectionSupport().activateOnline(customer);
	}

	@Override
	public boolean deactivateLicenseOnline() {
		return protectionLicense.getSoapuiProtectionSupport().deactivateOnline();
	}

	@Override
	public int deactivateLicense() throws InvalidLicenseException {
		// Passes null to the support's deactivateLicense and returns its integer result unchanged.
		return protectionLicense.getSoapuiProtectionSupport().deactivateLicense(null);
	}

	private void saveProductVersionAndInstallationType() {
		// Nothing is saved unless the state was marked checked by the license check.
		if (!licenseState.isChecked()) {
			return;
		}
		saveLicenseVersionForModule();
		// Stores the ordinal of the license type enum, so reordering LicenseType constants changes
		// the saved value.
		LicenseUtil.saveInstallationType(licensedModule, licenseState.getLicenseInfo().getType().ordinal());
	}

	@Override
	public boolean isLicenseValid() {
		// InvalidLicenseException is rethrown as the unchecked LicenseException, while any other
		// failure, such as an IOException, is logged and reported as not valid.
		if (!initLicenseCalled) {
			try {
				initLicenseSupport(false);
			} catch (InvalidLicenseException e) {
				throw new LicenseException(e.getMessage(), e);
			} catch (Exception e) {
				logger.error("Failed to initialize license.", e);
				return false;
			}
		}

		// Expiry is only logged here; the return expression below rejects it separately.
		if (licenseState.getLicenseInfo() != null) {
			if (licenseState.getLicenseInfo().isExpired()) {
				logger.error("License expired for module " + licensedModule.name());
			}
		}

		// The file is checked on every call, so deleting it elsewhere makes the license invalid
		// even while the state still holds data.
		return new File(getLicenseFilePath()).exists()
				&& licenseState.getLicenseInfo() != null
				&& !licenseState.getLicenseInfo().isExpired()
				&& licenseState.isChecked();
	}

	@Override
	public LicenseInfo getLicenseInfo() {
		LicenseInfo licenseData = licenseState.getLicenseInfo();
		// Returns null when nothing is loaded; otherwise casts to LicenseData to attach this
		// module, so another LicenseInfo implementation in the state would raise
		// ClassCastException.
		if (licenseData == null) {
			return null;
		}

		((LicenseData) licenseData).setLicensedModule(this.licensedModule);
		return licenseData;

	}

	/**
	 * Reads the module's license file straight from disk, independent of the state. A missing file
	 * or missing start date passes, while a start later than now throws
	 * StartDateInFutureException.
	 */
	private void checkStartDate() throws InvalidLicenseException {
		File licenseFile = new File(licensedModule.getLicenseFilePath());
		if (!licenseFile.exists()) {
			return;
		}

		LicenseInfo licenseInfo = LicenseFileUtil.readLicense(licenseFile, licensedModule.getLicenseFileName());
		if (licenseInfo != null && licenseInfo.getLicenseStartDate() != null) {
			Date startDate = licenseInfo.getLicenseStartDate();
			if (startDate.after(new Date())) {
				throw new StartDateInFutureException(startDate);
			}
		}
	}

	@Override
	public boolean installFloatingLicense(String licenseServerAddress) throws IOException,
			InvalidLicenseException {
		// The steps run in order: remove the old license, check out from the server, reject a
		// future start date, then force a re-read. The result is the checked flag that the re-read
		// leaves.
		protectionLicense.getSoapuiProtectionSupport().deleteExistingLicense();
		protectionLicense.getSoapuiProtectionSupport().checkoutFloatingLicense(licenseServerAddress);
		checkStartDate();
		initLicenseSupport(true);
		return licenseState.isChecked();
	}

	@Override
	public void checkInFloatingLicense() throws IOException, InvalidLicenseException {
		// Releases the floating license and clears the state, then re-reads so that any license
		// still on disk is checked again.
		protectionLicense.getSoapuiProtectionSupport().unlockFloatingLicense();
		invalidateLicense();
		initLicenseSupport(true);
	}

	private void saveLicenseVersionForModule() {
		try {
			LicenseInfo licenseData = getLicenseInfo();
			// initLicenseCalled is already true whenever this runs during initialization, so this
			// validity check does not start another initialization.
			if (!isLicenseValid() || licenseData == null) {
				return;
			}
			// Trial and pro licenses store the product version through different preference
			// setters, both keyed by the module's enum name.
			if (licenseData.isTrial()) {
				new UserPreferences().setTrialVersion(licensedModule.name(), licenseData.getProductVersion());
			} else {
				new UserPreferences().setVersionForProLicense(licensedModule.name(), licenseData.getProductVersion());
			}
		} catch (BackingStoreException e) {
			logger.warn("Failed to save trial version.", e);
		}
	}

	private void invalidateLicense() {
		licenseState.invalidateLicense();
	}
}
