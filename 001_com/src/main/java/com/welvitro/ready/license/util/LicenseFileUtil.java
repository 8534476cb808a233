/*
 * Installs license key files from a user-chosen .zip or single file by staging them in a new temp
 * directory, pruning and validating them there, and copying what is left under the user's home
 * directory. Both install entry points run the same order of steps. copyFilesToTemp writes each
 * key under its module's canonical file name in a per-module subdirectory. A filter step then
 * deletes unwanted files from that staging tree, the validators run over what remains, and
 * installLicenseFromTempFile copies the survivors home and reports their modules. The staging
 * directory is the only state these steps share, and validation and installation act on every file
 * still in it, so filtering has to finish first.
 */
package com.welvitro.ready.license.util;

import com.jp.protection.pub.LicenseReader;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class LicenseFileUtil {

	/**
	 * This is the interactive variant. With modules selected, the console-driven filter may drop
	 * trial keys and asks about keys for other modules. Whatever survives is validated and
	 * installed.
	 */
	public static List<LicensedModule> validateAndInstallLicensesFromFile(File licenseFile, Set<LicenseInstallationValidator> licenseValidators, LicensedModule... selectedModules) throws IOException, InvalidLicenseException {
		File tempLicenseDir = copyFilesToTemp(licenseFile);
		
		// With an empty varargs array no pruning happens, so every key extracted from the file is
		// validated and installed.
		if(selectedModules.length > 0) {
			verifyIfLicenseIsPresentForSelectedModules(tempLicenseDir, Arrays.asList(selectedModules));
		}
		
		validateLicenseFilesForInstallation(tempLicenseDir, licenseValidators, licenseFile.getName());
		return installLicenseFromTempFile(tempLicenseDir, true);
	}

	/**
	 * This is the non-interactive variant. Keys for unselected modules are deleted without asking.
	 * If a selected module has no key in the file, IllegalArgumentException is thrown before any
	 * validator runs or anything is copied home.
	 */
	public static List<LicensedModule> installLicensesForSelectedModules(File licenseFile, Set<LicenseInstallationValidator> licenseValidators, LicensedModule... selectedModules) throws IOException, InvalidLicenseException {
		if(selectedModules.length == 0) {
			throw new IllegalArgumentException("No modules selected");
		}

		File tempLicenseDir = copyFilesToTemp(licenseFile);
		List<LicensedModule> availableNewLicenses = filterLicensesFromFile(tempLicenseDir, Arrays.asList(selectedModules));
		for(LicensedModule selectedModule : selectedModules) {
			if(!availableNewLicenses.contains(selectedModule)) {
				throw new IllegalArgumentException("The " + selectedModule.getModernName() + " license was not found in the selected file.");
			}
		}

		validateLicenseFilesForInstallation(tempLicenseDir, licenseValidators, licenseFile.getName());
		return installLicenseFromTempFile(tempLicenseDir, true);
	}

	/**
	 * Walks the staging tree recursively and takes each file's module from its name. Files whose
	 * module was not selected are deleted so that the later steps never see them. Returns the
	 * modules of the kept files; a directory whose listing is null contributes nothing.
	 */
	private static List<LicensedModule> filterLicensesFromFile(File tempLicenseDir, List<LicensedModule> selectedModules) throws IOException, InvalidLicenseException {
		List<LicensedModule> availableNewLicenses = new ArrayList<LicensedModule>();
		File[] files = tempLicenseDir.listFiles();
		if(files != null) {
			for(File file : files) {
				if(file.isDirectory()) {
					availableNewLicenses.addAll(filterLicensesFromFile(file, selectedModules));
				} else {
					LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(file.getName());
					// delete not-selected licenses
					if(!selectedModules.contains(licensedModule))
						file.delete();
					else
						availableNewLicenses.add(licensedModule);
				}
			}
		}

		return availableNewLicenses;
	}

	/**
	 * Runs every validator on every staged file, recursing into module subdirectories. The first
	 * InvalidLicenseException ends the walk, so the caller never reaches installation.
	 * selectedFileName is used only in error messages.
	 */
	private static void validateLicenseFilesForInstallation(File tempLicenseDir, Set<LicenseInstallationValidator> licenseValidators, String selectedFileName) throws InvalidLicenseException {
		for(File targetFile : tempLicenseDir.listFiles()) {
			if(targetFile.isDirectory()) {
				validateLicenseFilesForInstallation(targetFile, licenseValidators, selectedFileName);
			} else {
				validateLicenseForInstallation(targetFile, licenseValidators, selectedFileName);
			}
		}
	}

	/**
	 * Only prints a notice; unlike installLicensesForSelectedModules it never throws for a missing
	 * module. The filter reports every module it saw, even deleted ones, so the notice appears
	 * only when the file has no key at all for a selected module.
	 */
	private static void verifyIfLicenseIsPresentForSelectedModules(File tempLicenseDir, List<LicensedModule> selectedModules) throws IOException, InvalidLicenseException {
		List<LicensedModule> availableNewLicenses = filterLicensesForSelectedModules(tempLicenseDir, selectedModules);
		for(LicensedModule selectedModule : selectedModules) {
			if(!availableNewLicenses.contains(selectedModule)) {
				System.out.println("The " + selectedModule.getModernName() + " license was skipped, or it was not found in the selected file.");
			}
		}
	}

	/**
	 * Each staged key is decoded and then handled in one of three ways. A trial key is deleted
	 * when a valid license already exists for its module. A key for an unselected module is kept
	 * only if the user answers yes on the console. Other keys are kept. The returned list holds
	 * every module seen, including those whose file was just deleted, so it tells callers what the
	 * file contained rather than what survived.
	 */
	private static List<LicensedModule> filterLicensesForSelectedModules(File tempLicenseDir, List<LicensedModule> selectedModules) throws IOException, InvalidLicenseException {
		List<LicensedModule> availableNewLicenses = new ArrayList<LicensedModule>();
		File[] files = tempLicenseDir.listFiles();
		for(File file : files) {
			if(file.isDirectory()) {
				availableNewLicenses.addAll(filterLicensesForSelectedModules(file, selectedModules));
			} else {
				LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(file.getName());
				// The key is decoded before any prompt, so a key that cannot be read throws
				// InvalidLicenseException before the user is asked anything.
				if(shouldSkipTrialLicense(licensedModule, file)) {
					// this is a trial license and a valid license already exist, delete it
					skipTrialLicense(selectedModules, file, licensedModule);
				} else if(!selectedModules.contains(licensedModule)){
					// this license is present in the file but it was not selected
					boolean install = CommandLineUtils.userConfirmsToYesNoPrompt("The selected file also contains a license for " + licensedModule.getModernName(),
							"Do you want to install it?");
					if(!install) {
						file.delete();
					}
				}

				// report the module as found in any case
				availableNewLicenses.add(licensedModule);
			}
		}

		return availableNewLicenses;
	}

	/**
	 * The notice is printed only for selected modules; trial keys for other modules are deleted
	 * without a message.
	 */
	private static void skipTrialLicense(List<LicensedModule> selectedModules, File file, LicensedModule licensedModule) {
		if(selectedModules.contains(licensedModule)) {
			System.out.println("A valid license already exists for " + licensedModule.getModernName() + ". The trial license will be skipped.");
		}
		file.delete();
	}

	/**
	 * Both conditions must hold, so a trial key is kept when no valid license exists yet for its
	 * module.
	 */
	private static boolean shouldSkipTrialLicense(LicensedModule licensedModule, File file) throws InvalidLicenseException, IOException {
		LicenseData licenseData = readLicense(licensedModule, file);
		boolean validLicensePresent = LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);

		return licenseData.isTrial() && validLicensePresent;
	}

	/**
	 * Each call creates its own UUID-named directory under java.io.tmpdir. A name ending in .zip
	 * is extracted; any other file is copied as it is. Either way, the target path comes from
	 * getTargetFilePath, so a name that maps to no module raises InvalidLicenseException.
	 */
	private static File copyFilesToTemp(File licenseFile) throws IOException, InvalidLicenseException {
		File licenseTempDir = new File(System.getProperty("java.io.tmpdir"), UUID.randomUUID().toString());
		licenseTempDir.mkdir();
		String licenseRoot = licenseTempDir.getAbsolutePath();

		String selectedFileName = licenseFile.getName();
		if(selectedFileName.endsWith(".zip")) {
			extractZip(licenseFile, licenseRoot);
		} else {
			String targetFilePath = getTargetFilePath(selectedFileName, licenseRoot);
			File targetFile = new File(targetFilePath);
			FileUtils.copyFile(licenseFile, targetFile);
		}

		return licenseTempDir;
	}

	/**
	 * Entries whose names do not end in .key are skipped. Each kept entry goes to the path
	 * getTargetFilePath builds from its module. Two entries for the same module therefore write
	 * the same file, and the later entry replaces the earlier one.
	 */
	private static void extractZip(File licenseFile, String licenseRoot) throws IOException, InvalidLicenseException {
		BufferedOutputStream dest = null;
		FileInputStream fis = new FileInputStream(licenseFile);
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
		ZipEntry entry;
		int BUFFER = 1024;
		while((entry = zis.getNextEntry()) != null) {
			if(!entry.getName().endsWith(".key")) continue;

			int count;
			byte data[] = new byte[BUFFER];

			String targetFilePath = getTargetFilePath(entry.getName(), licenseRoot);
			File targetFile = new File(targetFilePath);

			FileOutputStream fos = new FileOutputStream(targetFile);
			dest = new BufferedOutputStream(fos, BUFFER);
			// The copy runs in 1024-byte chunks. Here read returns -1 at the end of the current
			// entry, not at the end of the archive.
			while ((count = zis.read(data, 0, BUFFER)) != -1) {
				dest.write(data, 0, count);
			}
			dest.flush();
			dest.close();
		}
		zis.close();
	}

	/**
	 * With a null or empty validator set the key is never decoded, so this step checks nothing.
	 */
	private static void validateLicenseForInstallation(File licenseFile, Set<LicenseInstallationValidator> licenseInstallationValidators, String originalFileName) throws InvalidLicenseException {
		if(licenseInstallationValidators == null || licenseInstallationValidators.isEmpty())
			return;

		LicenseData licenseData = readLicense(licenseFile, originalFileName);
		for(LicenseInstallationValidator licenseInstallationValidator : licenseInstallationValidators) {
			licenseInstallationValidator.validateLicense(licenseFile, licenseData);
		}
	}

	/**
	 * IOException is turned into InvalidLicenseException with the troubleshooting link. The module
	 * is taken from the staged file's name; originalFileName only appears in the error text.
	 */
	public static LicenseData readLicense(File licenseFile, String originalFileName) throws InvalidLicenseException {
		try {
			String licenseFileName = licenseFile.getName();
			LicensedModule licensedModule = getLicensedModuleForSelectedFile(originalFileName, licenseFileName);

			return readLicense(licensedModule, licenseFile);
		} catch(IOException e) {
			throw new InvalidLicenseException("Could not read the license file." + LicenseUtil.getCommonSupportLink(), e);
		}
	}

	/**
	 * A name that does not end in .key or .key.new raises IllegalArgumentException. The reader is
	 * configured with the given module's decryption key and the algorithm label from LicenseUtil,
	 * so the module passed in decides how the file is decoded.
	 */
	public static LicenseData readLicense(LicensedModule licensedModule, File licenseFile) throws IOException, InvalidLicenseException {
		String licenseFileName = licenseFile.getName();
		if (!licenseFileName.endsWith(".key") && !licenseFileName.endsWith(".key.new")) {
			throw new IllegalArgumentException("Bad license file name. Extension must be '.key' or '.key.new'. File name was '"
					+ licenseFileName + "'.");
		}

		InputStream inputStream = new FileInputStream(licenseFile);
		LicenseReader licenseReader = new LicenseReader();
		licenseReader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
		licenseReader.setSecurityAlgorithm(LicenseUtil.SECURITY_ALGORITHM_RSA_512);
		licenseReader.readLicense(inputStream, "");

		LicenseData licenseData = new LicenseData(licenseReader.getLicense());
		licenseData.setLicensedModule(licensedModule);
		return licenseData;
	}

	private static LicensedModule getLicensedModuleForSelectedFile(String originalFileName, String licenseFileName) throws InvalidLicenseException {
		// The module name is the text before the first dot. If a hyphen occurs after position 0,
		// the name is instead the text before that hyphen. For example, "abc-2.key" gives "abc",
		// and "abc.key" also gives "abc". A name with no dot makes substring throw
		// StringIndexOutOfBoundsException.
		String partialOrFullModuleName = licenseFileName.substring(0, licenseFileName.indexOf("."));
		if(licenseFileName.indexOf("-") > 0) {
			partialOrFullModuleName = licenseFileName.substring(0, licenseFileName.indexOf("-"));
		}

		// An unknown name gives null here, which becomes InvalidLicenseException.
		LicensedModule licensedModule = LicensedModule.getLicensedModuleForName(partialOrFullModuleName);
		if(licensedModule == null) {
			throw new InvalidLicenseException("Could not read the license from file "
					+ originalFileName
					+ ".\nThe license file is not valid for one of the selected types. Please contact Support: " + LicenseUtil.SUPPORT_LINK);

		}
		return licensedModule;
	}

	/**
	 * The result is licenseRoot/<module root dir>/<module license file name>, so the incoming name
	 * is replaced by the module's canonical one. The module subdirectory is created on first use.
	 * The selected name is passed as both arguments, so error messages name the file itself.
	 */
	private static String getTargetFilePath(String selectedFileName, String licenseRoot) throws InvalidLicenseException {
		LicensedModule licensedModule = LicenseFileUtil.getLicensedModuleForSelectedFile(selectedFileName, selectedFileName);
		String licenseInstallationDir = licenseRoot + File.separator + licensedModule.getLicenseRootDir();

		File licenseRootDir = new File(licenseInstallationDir);
		if(!licenseRootDir.exists()) {
			licenseRootDir.mkdir();
		}
		return licenseInstallationDir + File.separator + licensedModule.getLicenseFileName();
	}

	/**
	 * Mirrors the staging tree under user.home. Files in the top level go straight into the home
	 * directory. Files in a subdirectory go into a home directory of the same name, which is why
	 * the recursive call passes false.
	 */
	private static List<LicensedModule> installLicenseFromTempFile(File tempLicenseDir, boolean isRootDir) throws IOException {
		String licenseRoot = System.getProperty("user.home") + File.separator;
		List<LicensedModule> licensedModules = new ArrayList<LicensedModule>();

		File[] files = tempLicenseDir.listFiles();
		for(File file : files) {
			if(file.isDirectory()) {
				licensedModules.addAll(installLicenseFromTempFile(file, false));
			} else {
				String targetFilePath = licenseRoot + File.separator + (isRootDir ? "" : tempLicenseDir.getName() + File.separator) + file.getName();
				// Before the new key is copied over any existing key, a sibling file named with
				// .dat in place of .key is deleted.
				File dataFile = new File(targetFilePath.replaceAll(".key$", ".dat"));
				dataFile.delete();

				FileUtils.copyFile(file, new File(targetFilePath));
				licensedModules.add(LicensedModule.getLicensedModuleForLicenseFile(file.getName()));
			}
		}

		return licensedModules;
	}

	/**
	 * Delegates with a null module array.
	 */
	public static File downloadLicenseFileFromServer(URL trialUrl, String currentVersion) throws IOException, InvalidLicenseException {
		return downloadLicenseFileFromServer(trialUrl, null, currentVersion);
	}

	/**
	 * Sends a plain GET request. A 410 response and any other non-200 code each raise
	 * InvalidLicenseException with its own message. On 200 the body is streamed into a new temp
	 * file, and that file can be passed to the install methods.
	 */
	public static File downloadLicenseFileFromServer(URL trialUrl, LicensedModule[] licensedModules, String currentVersion) throws IOException, InvalidLicenseException {
		HttpURLConnection connection = (HttpURLConnection) trialUrl.openConnection();
		connection.setRequestMethod("GET");
		connection.connect();

		// 410 Gone: a trial is already registered for that email; 200 OK: the body is a ZIP file with the license(s)
		int responseCode = connection.getResponseCode();

		if(responseCode == HttpURLConnection.HTTP_GONE) {
			throw new InvalidLicenseException("A trial has already been registered for the provided email address. Contact support: " + LicenseUtil.SUPPORT_LINK);
		} else if(responseCode != HttpURLConnection.HTTP_OK) {
			throw new InvalidLicenseException("The trial license couldn't be downloaded due to an internal error on server. Please contact Ready! API Support: " + LicenseUtil.SUPPORT_LINK);
		}

		// The .zip suffix is required, because copyFilesToTemp extracts a file only when its name
		// ends in .zip.
		File licenseFile = File.createTempFile("ready-license", ".zip");
		try(OutputStream fileOutput = new java.io.BufferedOutputStream(new FileOutputStream(licenseFile))) {
			IOUtils.copy(connection.getInputStream(), fileOutput);
		}

		return licenseFile;
	}
}
