/*
 * Carries out the command-line license actions: deactivating, checking out a floating license,
 * installing from a key or zip file, printing license details, and refreshing or checking the
 * floating license server's own license file. Each single-module action reads the target module
 * from the console, builds a Guice injector with a HeadlessLicenseInitializerModule, and asks
 * LicenseManagerServiceFactory for that module's LicenseManagerService. Installation backs up
 * existing licenses first and reverts them on failure. The server-license actions download or
 * inspect ProtectionLS.license in each given directory and compare its MD5 against a fixed
 * expected value.
 */
package com.welvitro.ready.license;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.ProtectionLicenseType;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;

public class LicenseHandler {
	private static final String LICENSE_FILE_NAME = "ProtectionLS";
	/**
	 * Pattern for the backup names of replaced server license files. The quoted .license is
	 * literal text, so each name ends in a minute-resolution timestamp followed by .license.
	 */
	private static final String LICENSE_FILE_NAME_FORMAT = "yyyyMMddHHmm'.license'";
	private static final String FLOATING_LICENSE_SERVER_LICENSE_URL = "http://downloads.example/Protection/FloatingServerLicense/ProtectionLS.license";
	private static final String STANDARD_DATE_FORMAT = "dd-MMM-yyyy";
	/**
	 * Expected hex MD5 of the current server license, compared case-insensitively with the digest
	 * computed from downloaded and installed files.
	 */
	private static final String FLOATING_LICENSE_SERVER_LICENSE_CHECKSUM = "12e0fe2b84fbbeda0fa7666f18dafd8f";

	public boolean deactivateLicense() throws InvalidLicenseException {
		LicensedModule licensedModule = CommandLineUtils.readLicenseModule(
				"Please select the tool for which you want to deactivate the license:");

		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);

		// Refuses early when no valid license is present, so deactivation is only attempted on an
		// active license.
		if (!licenseManagerService.isLicenseValid()) {
			System.out.println("License could not be deactivated - no valid license found!");
			return false;
		}

		// Trial and floating licenses are excluded before the service is asked to deactivate.
		if (isTrialOrFloatingLicense(licenseManagerService.getLicenseInfo())) {
			System.out.println("Can't deactivate a trial or floating license!");
			return false;
		}

		// A non-zero result from the service counts as success, and only then is the local license
		// deleted.
		boolean isDeactivationSuccessful = licenseManagerService.deactivateLicense() != 0;
		if (isDeactivationSuccessful) {
			System.out.println("License has been deactivated successfully!");
			licenseManagerService.deleteExistingLicense();
		} else {
			System.out.println("License could not be deactivated!");
		}
		return isDeactivationSuccessful;
	}

	private boolean isTrialOrFloatingLicense(LicenseInfo licenseInfo) {

		// The protection type is lower-cased before it is compared with the enum name, so Floating
		// or FLOATING also match.
		return licenseInfo.isTrial() ||
				ProtectionLicenseType.floating.name().equals(licenseInfo.getProtectionLicenseType().toLowerCase());
	}

	public boolean checkOutFloatingLicense(String serverIPOrHostName)
			throws IOException, InvalidLicenseException {
		LicensedModule licensedModule = CommandLineUtils.readLicenseModule(
				"Please select the tool for which you want to get the floating license:"
		);
		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);
		// Quotes are stripped from the argument, so a host given as 'host' or "host" is passed on
		// bare.
		boolean licenseInstalled = licenseManagerService.installFloatingLicense(
				CommandLineUtils.removeSingleAndDoubleQuotes(serverIPOrHostName)
		);

		// License details are printed whether or not installation succeeded; printLicenseInfo
		// ignores a null info.
		printLicenseInfo(licenseManagerService.getLicenseInfo());

		return licenseInstalled;
	}

	public boolean installLicense(String licenseFilePath) throws Exception {

		File licenseFile = new File(CommandLineUtils.removeSingleAndDoubleQuotes(licenseFilePath));

		// Fails with a RuntimeException before any backup is made when no module can be recognized
		// from the file name or the zip entries.
		List<LicensedModule> licensedModules = getLicensedModuleForLicenseFile(licenseFile);

		// One injector covers every module, so the backup, the validators and the services for any
		// module in the file all come from the same bindings.
		Injector injector = createInjector(new HeadlessLicenseInitializerModule(LicensedModule.values()));

		BackupLicense backupLicense = injector.getInstance(BackupLicense.class);

		try {
			// Backup old licenses if exists
			backupLicense.createLicenseBackupForModule(licensedModules.toArray(new LicensedModule[licensedModules.size()]));

			// Returns only the modules whose licenses passed the validators and were installed,
			// which may be fewer than the modules found in the file.
			List<LicensedModule> installedLicensedModules = LicenseFileUtil.validateAndInstallLicensesFromFile(
					licenseFile,
					getLicenseInstallationValidators(injector)
			);

			for (LicensedModule installedLicensedModule : installedLicensedModules) {
				LicenseManagerService licenseManagerService = injector.getInstance(LicenseManagerServiceFactory.class)
						.getLicenseManagerServiceForModule(installedLicensedModule);

				// Initializes license support for each newly installed module before its details
				// are printed.
				licenseManagerService.initLicenseSupport(true);
				System.out.println(String.format("License has been installed successfully for %s!",
						installedLicensedModule.getModernName()));
				printLicenseInfo(licenseManagerService.getLicenseInfo());
			}

			// Full success requires as many modules installed as were recognized. Example: a zip
			// with two keys where only one installs goes on to the partial revert below and
			// returns false.
			if (installedLicensedModules.size() == licensedModules.size()) {
				return true;
			}

			// restore failed licenses, if any
			licensedModules.removeAll(installedLicensedModules);
			backupLicense.revert(licensedModules);

			return false;

		} catch (Exception exception) {
			// Any exception reverts every backed-up module, not just the failing one, and then
			// rethrows so the caller can report the error.
			backupLicense.revert();
			throw exception;
		} finally {
			// The backup is cleared on every exit path, after any revert has used it.
			backupLicense.clearBackUp();
		}
	}

	public boolean installLicenseInSilentMode() throws Exception {
		try {
			String licenseFilePath = CommandLineUtils.getMandatoryEnvironmentProperty("licenseFilePath");
			// The silent-mode flag is a JVM system property, visible to code that runs during
			// installLicense. The finally block sets it to false rather than restoring any earlier
			// value.
			System.setProperty("InstallInSilentMode", "true");
			return installLicense(licenseFilePath);
		}
		finally {
			System.setProperty("InstallInSilentMode", "false");
		}
	}

	public boolean showLicenseInfo() throws IOException, InvalidLicenseException {
		LicensedModule licensedModule = CommandLineUtils.readLicenseModule(
				"Please select the tool for which license info should be printed"
		);

		LicenseManagerService licenseManagerService = getLicenseManagerService(licensedModule);

		// Initialized with false, unlike installation, before the info is read. A null info is
		// reported as no valid license.
		licenseManagerService.initLicenseSupport(false);
		LicenseInfo licenseData = licenseManagerService.getLicenseInfo();
		if (licenseData == null) {
			System.out.println(String.format("No valid license found for %s.",
					licensedModule.getModernName()));
		} else {
			printLicenseInfo(licenseData);
		}
		// Returns true even when no license was found, so the command exits normally.
		return true;
	}

	private Set<LicenseInstallationValidator> getLicenseInstallationValidators(Injector injector) {
		// The anonymous TypeLiteral subclass keeps the generic Set type, so Guice can find the set
		// bound for LicenseInstallationValidator, which a plain Set class key would not match.
		TypeLiteral<Set<LicenseInstallationValidator>> setOfValidators = new TypeLiteral<Set<LicenseInstallationValidator>>() {
		};
		return injector.getInstance(Key.get(setOfValidators));
	}

	private List<LicensedModule> getLicensedModuleForLicenseFile(File licenseFile) throws IOException {

		List<LicensedModule> licensedModules = new ArrayList<>();

		// A zip contributes one module per entry ending in .key; any other file is treated as a
		// single key file named after its module.
		if (licenseFile.getName().endsWith(".zip")) {

			try (ZipFile zipFile = new ZipFile(licenseFile)) {
				Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
				while (zipEntries.hasMoreElements()) {
					ZipEntry zipEntry = zipEntries.nextElement();
					if (zipEntry.getName().endsWith(".key")) {
						LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(zipEntry.getName());
						licensedModules.add(licensedModule);
					}
				}
			}
		} else {
			licensedModules.add(LicensedModule.getLicensedModuleForLicenseFile(licenseFile.getName()));
		}

		// Drops a null left by a name the lookup did not recognize. A lone unrecognized key file
		// therefore leaves the list empty and triggers the exception below.
		licensedModules.remove(null);
		//still list is empty - no proper license files
		if (licensedModules.isEmpty()) {
			throw new RuntimeException(
					"Couldn't recognize the tool for which license is applicable. \n" +
							"License file should be a .zip file (containing .key file) or the .key file name should " +
							"start with one of soapUI, loadUI, Secure, ServiceV or VirtServer."
			);
		}
		return licensedModules;
	}

	private Injector createInjector(HeadlessLicenseInitializerModule headlessLicenseInitializerModule) {
		return Guice.createInjector(headlessLicenseInitializerModule);
	}

	private LicenseManagerService getLicenseManagerService(LicensedModule licensedModule) {
		// Each call builds a new injector limited to that one module.
		Injector injector = createInjector(new HeadlessLicenseInitializerModule(licensedModule));
		return injector.getInstance(LicenseManagerServiceFactory.class)
				.getLicenseManagerServiceForModule(licensedModule);
	}

	private void printLicenseInfo(LicenseInfo licenseData) throws IOException {

		if (licenseData == null) {
			return;
		}

		// Assumes a licensed module is present whenever the info is non-null.
		System.out.println(String.format("Licensed Module: %s", licenseData.getLicensedModule().getModernName()));
		System.out.println(String.format("License Number: %s", licenseData.getLicenseId()));
		System.out.println(String.format("License Type: %s (%s)", licenseData.getType().name(),
				licenseData.getProtectionLicenseType()));

		// A new SimpleDateFormat is created per call. Dates print as a two-digit day, a month
		// abbreviation in the default locale and a four-digit year.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(STANDARD_DATE_FORMAT);
		System.out.println(String.format("Issue Date: %s", simpleDateFormat.format(licenseData.getLicenseStartDate())));
		System.out.println(String.format("Expiration Date: %s", simpleDateFormat.format(licenseData.getExpirationDate())));
	}

	boolean updateFloatingLicenseServerLicense(String serverBinDirs) throws IOException {
		// The download goes to a temp file, so existing server licenses are touched only after the
		// checksum matches.
		final File licenseFile = Files.createTempFile(LICENSE_FILE_NAME, "license").toFile();
		boolean licenseFileUpdated = false;
		try {
			FileUtils.copyURLToFile(new URL(FLOATING_LICENSE_SERVER_LICENSE_URL), licenseFile);
			// A mismatch aborts before any directory is changed, and the finally block still
			// removes the temp file.
			if (!FLOATING_LICENSE_SERVER_LICENSE_CHECKSUM.equalsIgnoreCase(createChecksumHex(licenseFile))) {
				throw new IOException("Downloaded license file does not match the expected checksum");
			}
			// Directories are comma separated and trimmed, so a list written as dirA, dirB works
			// despite the space.
			for (String serverBinDir : serverBinDirs.split(",")) {
				serverBinDir = serverBinDir.trim();
				File existingLicenseFile = new File(serverBinDir, LICENSE_FILE_NAME + ".license");
				// contentEquals is false when only one of the two files exists, so a missing
				// license gets installed. An identical file is left alone and does not count as an
				// update.
				if (!FileUtils.contentEquals(existingLicenseFile, licenseFile)) {
					if (existingLicenseFile.exists()) {
						// The old file is kept beside the new one, named ProtectionLS followed by
						// the timestamp pattern.
						String backupFileName = LICENSE_FILE_NAME + new SimpleDateFormat(LICENSE_FILE_NAME_FORMAT).format(new Date());
						FileUtils.copyFile(existingLicenseFile, new File(serverBinDir, backupFileName));
					}
					FileUtils.copyFile(licenseFile, existingLicenseFile);
					licenseFileUpdated = true;
				}
			}
		} finally {
			// If the temp file cannot be deleted now, it is scheduled for deletion when the JVM
			// exits.
			if (licenseFile.exists() && !licenseFile.delete()) {
				licenseFile.deleteOnExit();
			}
		}
		// True when at least one directory received the new file.
		return licenseFileUpdated;
	}

	void checkFloatingLicenseServerLicense(String serverBinDirs) throws IOException {
		// Only reports and writes nothing. For each directory it prints the absolute license path
		// with one of three results: latest, needs update, or not found.
		for (String serverBinDir : serverBinDirs.split(",")) {
			File licenseFile = new File(serverBinDir.trim(), LICENSE_FILE_NAME + ".license");
			if (licenseFile.exists()) {
				String checksum = createChecksumHex(licenseFile);
				System.out.println(
						licenseFile.getAbsolutePath() + ": " +
								(FLOATING_LICENSE_SERVER_LICENSE_CHECKSUM.equalsIgnoreCase(checksum) ?
										"You are using the latest license" : "Your license needs to be updated")
				);
			} else {
				System.out.println(
						licenseFile.getAbsolutePath() + ": " +
								"License file was not found"
				);
			}
		}
	}

	private String createChecksumHex(File licenseFile) throws IOException {
		byte[] checksum = createChecksum(licenseFile);
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < checksum.length; i++) {
			// Adding 0x100 forces three hex digits, so dropping the first leaves a zero-padded
			// pair. Example: byte 0x0a gives 266, hex 10a, kept as 0a; byte -1 masks to 255, gives
			// 1ff, kept as ff.
			result.append(Integer.toString((checksum[i] & 0xff) + 0x100, 16).substring(1));
		}
		return result.toString();
	}

	private byte[] createChecksum(File licenseFile) throws IOException {
		String CHECKSUM_ALGORITHM = "MD5";
		int BUFFER_SIZE = 1024;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance(CHECKSUM_ALGORITHM);
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is wrapped as an IOException, so callers handle a single
			// failure type.
			throw new IOException("Could not generate checksum for license file", e);
		}
		// Reading through the DigestInputStream feeds every byte to the digest; the buffer
		// contents themselves are discarded.
		try (DigestInputStream is = new DigestInputStream(new FileInputStream(licenseFile), md)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int numRead;
			do {
				numRead = is.read(buffer);
			} while (numRead != -1);
		}
		// Called after the stream is closed, once every byte has been read.
		return md.digest();
	}
}
