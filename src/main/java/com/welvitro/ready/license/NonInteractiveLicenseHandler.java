/*
 * Performs license operations for a chosen LicensedModule without user interaction. These are
 * installing a license file with backup and rollback, querying validity, online and offline
 * activation and deactivation, and floating-license checkout and check-in. Each operation gets its
 * LicenseManagerService from a Guice injector built just for that module. Failures surface as
 * return values, exceptions or log entries depending on the operation. Deleting the installed
 * license happens only after a backup was taken, the server confirmed deactivation, or the offline
 * keys were captured.
 */
package com.welvitro.ready.license;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.api.OfflineActivationDetails;
import com.welvitro.ready.license.api.OfflineDeactivationDetails;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicenseActivationResult;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import dev.entities.Customer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NonInteractiveLicenseHandler {
	private static final Logger logger = LoggerFactory.getLogger(NonInteractiveLicenseHandler.class);

	public boolean installLicenseFile(LicensedModule licensedModule, String fileName, byte[] licenseData) throws Exception {
		// This injector covers all modules and supplies the backup helper and the validator set;
		// the service used below comes from a separate per-module injector.
		Injector injector = createInjector(new HeadlessLicenseInitializerModule(LicensedModule.values()));
		final BackupLicense backupLicense = injector.getInstance(BackupLicense.class);
		File tempLicenseFile = null;
		try {
			File originalFile = new File(fileName);
			// Only the name part of fileName is kept, so the bytes land in the system temp
			// directory under that name; deleteOnExit is a fallback if the delete in finally
			// fails.
			tempLicenseFile = new File(System.getProperty("java.io.tmpdir"), originalFile.getName());
			tempLicenseFile.deleteOnExit();
			try (FileOutputStream outputStream = new FileOutputStream(tempLicenseFile)) {
				IOUtils.write(licenseData, outputStream);
			}
			// The backup is taken before the existing license is deleted, so the failure paths
			// below can restore it with revert().
			backupLicense.createLicenseBackupForModule(licensedModule);
			getLicenseManagerService(licensedModule).deleteExistingLicense();
			List<LicensedModule> installedLicensedModules = LicenseFileUtil.installLicensesForSelectedModules(tempLicenseFile, getLicenseInstallationValidators(injector), licensedModule);
			// An empty result means nothing was installed: backups are reverted and false is
			// returned instead of an exception.
			if (installedLicensedModules.isEmpty()) {
				backupLicense.revert();
				logger.warn("Couldn't install license for {} from file {}", licensedModule.getModernName(), fileName);
				return false;
			} else {
				logger.info("License installed for {}", licensedModule.getModernName());
				backupLicense.revert(Collections.singletonList(licensedModule));
				return true;
			}
		} catch (Exception ie) {
			// Any exception reverts the backup and is rethrown unchanged; finally then removes the
			// temp file and clears the backup whatever the outcome.
			backupLicense.revert();
			throw ie;
		} finally {
			if (tempLicenseFile != null && !tempLicenseFile.delete()) {
				logger.warn("Couldn't delete temporary file {}, will attempt to delete it on shutdown", tempLicenseFile);
			}
			backupLicense.clearBackUp();
		}
	}

	public LicenseInfo getLicenseInfo(LicensedModule licensedModule) throws IOException, InvalidLicenseException {
		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);
		// Returns null rather than throwing when the license is not valid; isLicenseValid
		// initializes the service on first use.
		return licenseManagerService.isLicenseValid() ? licenseManagerService.getLicenseInfo() : null;
	}

	public boolean deactivateLicense(LicensedModule licensedModule) throws InvalidLicenseException {
		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);
		// The license must be valid, and trial or floating licenses are refused, before any online
		// call is made.
		if (!licenseManagerService.isLicenseValid()) {
			throw new IllegalStateException("License for " + licensedModule + " isn't valid");
		}

		if (isTrialOrFloatingLicense(licenseManagerService.getLicenseInfo())) {
			throw new IllegalStateException("Can't deactivate a trial or floating license!");
		}

		boolean deactivationSuccessful = licenseManagerService.deactivateLicenseOnline();
		// The local license is deleted only after the server confirms deactivation, so a failed
		// call leaves it installed.
		if (deactivationSuccessful) {
			licenseManagerService.deleteExistingLicense();
		}
		return deactivationSuccessful;
	}

	public String deactivateOffline(LicensedModule licensedModule) throws IOException {
		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);
		// The keys are captured into the text before the license is deleted, because
		// deactivateOffline needs the license still valid and present.
		OfflineDeactivationDetails details = licenseManagerService.deactivateOffline();
		String deactivationText = "Product: " + licensedModule.getModernName() + "\n" +
				"Activation Key: " + details.getActivationKey() + "\n" +
				"Deactivation Key: " + details.getDeactivationKey() + "\n" +
				"License Number: " + details.getLicenseId();
		licenseManagerService.deleteExistingLicense();
		return deactivationText;
	}

	public String initiateOfflineActivation(LicensedModule licensedModule) throws IOException {
		OfflineActivationDetails details = getLicenseManagerService(licensedModule).initiateOfflineActivation();
		return "License Number: " + details.getLicenseId() + "\n" + "Activation Key: " + details.getActivationKey();
	}

	public LicenseActivationResult completeOfflineActivation(LicensedModule licensedModule, byte[] activationKey) throws IOException, InvalidLicenseException {
		return getLicenseManagerService(licensedModule).completeOfflineActivation(activationKey);
	}

	public boolean checkOutFloatingLicense(LicensedModule module, String host, int port) {
		// A negative port means the host is used as given: host 'lic' with port 8443 becomes
		// 'lic:8443', and with -1 just 'lic'.
		String licenseServerAddress = port < 0 ? host : host + ":" + port;
		try {
			getLicenseManagerService(module).installFloatingLicense(licenseServerAddress);
			logger.info("Checked out floating license using address {}", licenseServerAddress);
			return true;
		} catch (IOException | InvalidLicenseException e) {
			logger.warn("Failed to check out floating license using address {}", licenseServerAddress);
			return false;
		}
	}

	public boolean checkInFloatingLicense(LicensedModule module) {
		try {
			getLicenseManagerService(module).checkInFloatingLicense();
			return true;
		} catch (IOException | InvalidLicenseException ignore) {
			return false;
		}
	}

	public LicenseActivationResult activateOnline(LicensedModule licensedModule, Customer customer) {
		// Online activation needs an installed license file, and its absence raises
		// IllegalArgumentException rather than returning a failed result.
		if (!new File(licensedModule.getLicenseFilePath()).exists()) {
			throw new IllegalArgumentException("No license file installed for " + licensedModule.getModernName());
		}
		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);
		return licenseManagerService.activateLicenseOnline(customer);
	}

	private boolean isTrialOrFloatingLicense(LicenseInfo licenseInfo) {
		// A floating license is detected by comparing the lowercased protection-type text with the
		// enum constant's name.
		return licenseInfo.isTrial() || ProtectionLicenseType.floating.name().equals(licenseInfo.getProtectionLicenseType().toLowerCase());
	}

	private Set<LicenseInstallationValidator> getLicenseInstallationValidators(Injector injector) {
		// The anonymous TypeLiteral subclass keeps the Set's generic type, so Guice can look up
		// the bound Set<LicenseInstallationValidator>.
		TypeLiteral<Set<LicenseInstallationValidator>> setOfValidators = new TypeLiteral<Set<LicenseInstallationValidator>>() {
		};
		return injector.getInstance(Key.get(setOfValidators));
	}

	private Injector createInjector(HeadlessLicenseInitializerModule headlessLicenseInitializerModule) {
		return Guice.createInjector(headlessLicenseInitializerModule);
	}

	private LicenseManagerService getLicenseManagerService(LicensedModule licensedModule) {
		// A new injector is built on each call, and the service is looked up for the module
		// through LicenseManagerServiceFactory.
		Injector injector = createInjector(new HeadlessLicenseInitializerModule(licensedModule));
		return injector.getInstance(LicenseManagerServiceFactory.class).getLicenseManagerServiceForModule(licensedModule);
	}

}
