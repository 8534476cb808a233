/*
 * Stages licence key files from a chosen .key or .zip in a fresh temporary directory, then prunes,
 * validates and installs them under the user's home directory, and talks to the licence server to
 * download, renew and check activations of keys. Every install path first calls
 * copyLicensesToTempDirectory, which puts each key into a per-module subdirectory under its
 * canonical name. Filtering steps then delete trial, unselected or declined keys from that staging
 * tree, so validation and installation see only the files that remain, and that order matters.
 * readLicense decrypts a key with its module's decryption key bytes to get the LicenseData used
 * for trial checks, validators and start dates. Keys whose start date is still ahead are parked at
 * the module's reserve path, and installReserveLicenseFile later moves that file over the live
 * key.
 */
package com.welvitro.ready.license.util;

import com.eviware.soapui.impl.support.HttpUtils;
import com.eviware.soapui.support.DateUtil;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseReader;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.action.AbstractLicenseUpdateAction;
import com.welvitro.ready.license.events.LicenseUpdatedMessage;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.gson.Activation;
import com.welvitro.ready.license.protection.gson.Activations;
import com.welvitro.ready.license.ui.beans.LicenseInformation;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.util.ReadyTools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseFileUtil {

	/**
	 * Staged files ending in this suffix are skipped by trial and selection processing and by
	 * validation. The GUI install copies them unchanged, and buildLicenseFilePath keeps their name
	 * instead of renaming them.
	 */
	private static final String newSuffix = ".new";
    private static final String renewUrl = AbstractLicenseUpdateAction.LICENSE_SERVER_URL + "renew";

    private final static Logger logger = LoggerFactory.getLogger(LicenseFileUtil.class);
	/**
	 * Used only to parse the activations JSON from the licence server, so dates there must carry a
	 * numeric zone offset after the seconds.
	 */
	private final static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").create();

	/**
	 * GUI install. Unlike the console variants, a key that fails validation is deleted and
	 * reported, and installation carries on with the rest. Keys that start later go to the reserve
	 * path instead of the home directory. The result keeps those two groups apart. backupLicense
	 * may be null, in which case no backups are made.
	 */
	public static InstallationResult validateAndInstallLicensesFromFile(BackupLicense backupLicense, File selectedFile, Set<LicenseInstallationValidator> validators,
																		boolean isImport, LicensedModule... modulesToInstall) throws IOException, InvalidLicenseException {
		File tempDirForSelectedFile = copyLicensesToTempDirectory(selectedFile);

		// With no requested modules, processLicenseFiles is not run, so trial keys and any extra
		// keys in the file are all kept without prompting.
		if (modulesToInstall.length > 0) {
			showMissingModuleErrors(tempDirForSelectedFile,
					Arrays.asList(modulesToInstall), selectedFile.getName(), isImport);
		}

		// Runs after showMissingModuleErrors so that keys deleted there are never decrypted or
		// validated.
		validateFilesInDirectory(tempDirForSelectedFile, validators, selectedFile.getName());
		// true marks the staging root. Files lying directly in it go to the home directory itself,
		// and files in a subdirectory go to a subdirectory of that name.
		return installLicenseFiles(backupLicense, tempDirForSelectedFile, true);
	}
	
	/**
	 * The console install. With no selected modules, every key in the file is kept without
	 * prompting. Otherwise unselected keys trigger a yes/no prompt, and selected modules missing
	 * from the file only print a message. Validation runs after filtering, so deleted keys are
	 * never validated.
	 */
	public static List<LicensedModule> validateAndInstallLicensesFromFile(File licenseFile, Set<LicenseInstallationValidator> licenseValidators, LicensedModule... selectedModules) throws IOException, InvalidLicenseException {
		File tempLicenseDir = copyLicensesToTempDirectory(licenseFile);

		if(selectedModules.length > 0) {
			verifyIfLicenseIsPresentForSelectedModules(tempLicenseDir, Arrays.asList(selectedModules));
		}

		// Unlike the GUI path, the first key that fails any validator aborts the whole install
		// with the exception, before anything is copied home.
		validateLicenseFilesForInstallation(tempLicenseDir, licenseValidators, licenseFile.getName());
		// Copies every remaining key with no start-date check, so a key that starts later is
		// installed as the live key here.
		return installLicenseFromTempFile(tempLicenseDir, true);
	}

	/**
	 * Unlike validateAndInstallLicensesFromFile, this fails with IllegalArgumentException if any
	 * selected module has no key in the file. Unselected keys are deleted without asking. The
	 * check runs before validation and installation, so nothing reaches the home directory when it
	 * fails.
	 */
	public static List<LicensedModule> installLicensesForSelectedModules(File licenseFile, Set<LicenseInstallationValidator> licenseValidators, LicensedModule... selectedModules) throws IOException, InvalidLicenseException {
		// Rejected before any staging, so an empty selection leaves no temporary directory behind.
		if(selectedModules.length == 0) {
			throw new IllegalArgumentException("No modules selected");
		}

		File tempLicenseDir = copyLicensesToTempDirectory(licenseFile);
		// Deletes unselected keys from staging as it walks, so when the check below throws, the
		// staging tree is already pruned but nothing has been copied home.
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
	 * Recurses into the per-module subdirectories that buildLicenseFilePath creates.
	 */
	private static List<LicensedModule> filterLicensesFromFile(File tempLicenseDir, List<LicensedModule> selectedModules) throws IOException, InvalidLicenseException {
		List<LicensedModule> availableNewLicenses = new ArrayList<LicensedModule>();
		// listFiles returns null for a path that is not a directory or cannot be read, and that
		// case is treated as an empty directory here.
		File[] files = tempLicenseDir.listFiles();
		if(files != null) {
			for(File file : files) {
				if(file.isDirectory()) {
					availableNewLicenses.addAll(filterLicensesFromFile(file, selectedModules));
				} else {
					// After staging, the name is the module's canonical licence file name, so it
					// maps back to the module it was staged under.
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
	 * Walks the staging tree depth first and lets the first InvalidLicenseException propagate. A
	 * ".new" file passes, because validateLicenseFile returns early for it.
	 */
	private static void validateLicenseFilesForInstallation(File tempLicenseDir, Set<LicenseInstallationValidator> licenseValidators, String selectedFileName) throws InvalidLicenseException {
		for(File targetFile : tempLicenseDir.listFiles()) {
			if(targetFile.isDirectory()) {
				validateLicenseFilesForInstallation(targetFile, licenseValidators, selectedFileName);
			} else {
				validateLicenseFile(targetFile, licenseValidators, selectedFileName);
			}
		}
	}

	/**
	 * Console counterpart of showMissingModuleErrors. It prints to standard output instead of
	 * showing a dialog and never aborts.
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
	 * A key that is a trial while a valid licence for its module is installed is deleted. An
	 * unselected key is kept only if the user answers yes at the console. Every key file still
	 * adds its module to the result, even one deleted here, so the caller's message only fires for
	 * modules with no key in the file.
	 */
	private static List<LicensedModule> filterLicensesForSelectedModules(File tempLicenseDir, List<LicensedModule> selectedModules) throws IOException, InvalidLicenseException {
		List<LicensedModule> availableNewLicenses = new ArrayList<LicensedModule>();
		File[] files = tempLicenseDir.listFiles();
		for(File file : files) {
			if(file.isDirectory()) {
				availableNewLicenses.addAll(filterLicensesForSelectedModules(file, selectedModules));
			} else {
				LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(file.getName());
				// Every key file is read and decrypted here to find out whether it is a trial.
				if(isTrialWithValidLicense(licensedModule, file, file.getName())) {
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
	 * Keys in the staging root go straight into the home directory. Keys in a subdirectory go
	 * into a subdirectory of the same name there, so "staging/m/x.key" becomes "~/m/x.key". A
	 * .dat file with the key's base name is deleted before the key is copied over any key
	 * installed at that path.
	 */
	private static List<LicensedModule> installLicenseFromTempFile(File tempLicenseDir, boolean isRootDir) throws IOException {
		String licenseRoot = System.getProperty("user.home") + File.separator;
		List<LicensedModule> licensedModules = new ArrayList<LicensedModule>();

		File[] files = tempLicenseDir.listFiles();
		for(File file : files) {
			if(file.isDirectory()) {
				licensedModules.addAll(installLicenseFromTempFile(file, false));
			} else {
				// Mirrors the staging layout. For example, "staging/m/x.key" with isRootDir false
				// becomes "<home>/m/x.key".
				String targetFilePath = licenseRoot + File.separator + (isRootDir ? "" : tempLicenseDir.getName() + File.separator) + file.getName();
				// The pattern is a regular expression anchored at the end, so "x.key" becomes
				// "x.dat". A name ending in ".key.new" does not match, so no .dat file is deleted
				// for it.
				File dataFile = new File(targetFilePath.replaceAll(".key$", ".dat"));
				dataFile.delete();

				FileUtils.copyFile(file, new File(targetFilePath));
				licensedModules.add(LicensedModule.getLicensedModuleForLicenseFile(file.getName()));
			}
		}

		return licensedModules;
	}

	/**
	 * A key that fails validation is deleted from staging, its message is shown (when it has text)
	 * and logged, and the walk continues. The exception propagates only when that deletion fails,
	 * which aborts the install.
	 */
	private static void validateFilesInDirectory(File directory, Set<LicenseInstallationValidator> validators, String importedFileName) throws InvalidLicenseException {
		for (File file : directory.listFiles()){
			if (file.isDirectory()){
				validateFilesInDirectory(file, validators, importedFileName);
			} else {
				try {
					validateLicenseFile(file, validators, importedFileName);
				} catch (InvalidLicenseException e) {
					if (file.delete()){
						if (StringUtils.hasContent(e.getMessage())){
							UISupport.showLicenseError(e.getMessage());
						}
						logger.error(e.getMessage());	
					} else {
						throw e;
					}
				}
			}			
		}
	}
	
	/**
	 * Runs the trial and extra-key processing, then shows one error dialog per requested module
	 * for which the file held no key. Because of isModuleCovered, SoapUING and SoapUIPro count as
	 * each other here.
	 */
	private static void showMissingModuleErrors(File directoryToCheck, List<LicensedModule> modulesToInstall,
			String importedFileName, boolean isImport) throws IOException, InvalidLicenseException {

		List<LicensedModule> modulesInImportedFile = processLicenseFiles(
				directoryToCheck, modulesToInstall, importedFileName, isImport);
		
		for (LicensedModule moduleToInstall : modulesToInstall){
			if (!isModuleCovered(moduleToInstall, modulesInImportedFile)) {
                UISupport.showErrorMessage("The " + moduleToInstall.name() + " license was skipped, or it was not found in the selected file.");
            }
		}

	}
	
	//returns true if the list contains the module or its SoapUI NG/Pro counterpart
	private static boolean isModuleCovered(LicensedModule moduleToInstall, List<LicensedModule> modulesInImportedFile){
		// The pairing works in both directions: requesting SoapUING is satisfied by a SoapUIPro
		// key, and the reverse also holds.
		return modulesInImportedFile.contains(moduleToInstall) || (moduleToInstall == LicensedModule.SoapUING && modulesInImportedFile.contains(LicensedModule.SoapUIPro))
                || (moduleToInstall == LicensedModule.SoapUIPro && modulesInImportedFile.contains(LicensedModule.SoapUING));
	}

	// Collects the modules of the license files and deletes skipped trial or declined additional licenses
	private static List<LicensedModule> processLicenseFiles(File directory, List<LicensedModule> filesToInstall, String importedFileName, boolean isImport) throws IOException, InvalidLicenseException {
		List<LicensedModule> modulesInImportedFile = new ArrayList<>();

		for (File file : directory.listFiles()){
			if (file.isDirectory()){
				modulesInImportedFile.addAll(processLicenseFiles(file, filesToInstall, importedFileName, isImport));
				continue;
			}

			// ".new" companions are neither reported as modules nor deleted here. They stay for
			// installation.
			if (file.getName().endsWith(newSuffix)){
				continue;
			}
			
			LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(file.getName());
			// Recorded before any deletion below, so a module counts as present in the file even
			// if its key is then skipped.
			modulesInImportedFile.add(licensedModule);
			
			if (isTrialWithValidLicense(licensedModule, file, importedFileName)){
				skipTrialLicense(filesToInstall, file, licensedModule);
			} else {
				// shouldInstallModule is true for a key the caller did not request. Requested keys
				// leave the loop here and are kept.
				if (!shouldInstallModule(filesToInstall, licensedModule)){
					continue;
				}

				boolean noMoreLicensesForImport = true;
                // During an import (isImport true) no prompt appears and an unrequested key is
                // always deleted. Otherwise the user's "yes" keeps it and anything else deletes
                // it.
                if (!isImport && UISupport.confirm("The selected file also contains a license for " + licensedModule.getModernName() + ". Do you want to install it?", "Additional license")) {
                    noMoreLicensesForImport = false;
                }

                if (noMoreLicensesForImport) {
                    file.delete();
                }
			}

		}
		return modulesInImportedFile;
	}

	/**
	 * True when the key was not requested. For example, with [SoapUING] requested, a SoapUIPro key
	 * gives false and is kept without prompting. With [SoapUIPro] requested, a SoapUING key gives
	 * true and goes to the prompt, since this pairing is one-directional, unlike isModuleCovered.
	 */
	private static boolean shouldInstallModule(List<LicensedModule> filesToInstall, LicensedModule licensedModule) {
		return !(filesToInstall.contains(licensedModule) || (filesToInstall.contains(LicensedModule.SoapUING) && licensedModule == LicensedModule.SoapUIPro));
	}

	public static boolean shouldTryToActivateLicense(LicensedModule licensedModule, File validLicenseFile)
	{
		try
		{
			LicenseData licenseData = readLicense(licensedModule, validLicenseFile);
			String licenseNumber = licenseData.getLicense().getLicenseNumber();
			Activations activations = fetchActivations(licenseData.getProductID(), licenseNumber);

			if (activations != null && activations.getNumberOfCopiesAvailable() < 1)
			{
				StringBuilder builder = new StringBuilder();
				builder.append("This ").append(licensedModule.getModernName()).append(" license has already been activated. More details are provided below.\n\n");
				// Wording follows the count of active activations. With one it reads "deactivate
				// the previous activation" under "Previous activation:", and with two it reads "a
				// previous activation" under "Previous activations:".
				builder.append(String.format("Before you can use the license on this computer, you must deactivate %s previous activation.\n",
						activations.getActiveActivations().size() == 1 ? "the" : "a"));

				builder.append(String.format("\nPrevious activation%s:\n",
							activations.getActiveActivations().size() == 1 ? "" : "s"));
				for (final Activation activation : activations.getActiveActivations())
				{
					builder.append(String.format("%s on %s from %s\n", activation.getUser(), DateUtil.formatDate(activation.getDate()), activation.getHost()));
				}

				builder.append("\nLicense Number:\n");
				builder.append(licenseNumber);
				if (UISupport.showOptionButtons(builder.toString(), "License Overactivation", new String[]{"I see", "Try anyway!"}) == 1)
				{
					return true;
				}
				return false;
			}
		}
		catch (Exception e)
		{
			logger.warn(String.format("Failed to find activations for license file %s (%s)", validLicenseFile, licensedModule.name()), e);
		}
		return true;
	}

	/**
	 * Sends a GET to the server's diagnose endpoint. Only the licence number is URL-encoded, and
	 * the product id is appended as given. A failing response makes getInputStream throw
	 * IOException, which shouldTryToActivateLicense catches.
	 */
	private static Activations fetchActivations(String productId, String licenseNumber) throws IOException
	{
		String url = AbstractLicenseUpdateAction.LICENSE_SERVER_URL
				+ "diagnose?action=activations&license=" + HttpUtils.urlEncodeWithUtf8(licenseNumber) + "&productId=" + productId;

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		// Bounds each read at 5000 ms, so a stalled server makes shouldTryToActivateLicense fall
		// back to true instead of hanging.
		connection.setReadTimeout(5000);
		connection.connect();

		InputStreamReader streamReader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8);
		return gson.fromJson(streamReader, Activations.class);
	}

	/**
	 * The informational dialog appears only if the trial's module (or its SoapUING/SoapUIPro
	 * counterpart) was requested. The staged key is deleted in every case.
	 */
	private static void skipTrialLicense(List<LicensedModule> filesToInstall, File file, LicensedModule licensedModule) {
		if (isModuleCovered(licensedModule, filesToInstall)){
			UISupport.showInfoMessage("A valid license already exists for "	+ licensedModule.getModernName() + ". The trial license will be skipped.", "License will be skipped");
		}
		file.delete();
	}

	/**
	 * Decrypts the staged key, taking the module from the file's own name, while importedFileName
	 * only feeds error messages. The licensedModule argument is used only to ask whether a valid
	 * licence is already installed. A key that cannot be read throws and aborts the calling walk.
	 */
	private static boolean isTrialWithValidLicense(LicensedModule licensedModule, File file, String importedFileName) throws InvalidLicenseException {
		LicenseData licenseData = readLicense(file, importedFileName);
		boolean validLicensePresent = LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule);

		return licenseData.isTrial() && validLicensePresent;
	}

	/**
	 * Each call creates a new temporary directory. Only names ending in lowercase ".zip" are
	 * unpacked. Any other file is treated as a single key and is rejected by getModuleFromFileName
	 * if its name lacks ".key".
	 */
	private static File copyLicensesToTempDirectory(File selectedFile) throws IOException, InvalidLicenseException {
		File tempDir = ReadyTools.createTemporaryDirectory();
		String tempDirPath = tempDir.getAbsolutePath();
		String selectedFileName = selectedFile.getName();
		if (selectedFileName.endsWith(".zip")) {
			unzipKeyFiles(selectedFile, tempDirPath);
		} else{
			String key = buildLicenseFilePath(selectedFileName, tempDirPath);
			FileUtils.copyFile(selectedFile, new File(key));
		}
		return tempDir;
	}

	/**
	 * Extracts only entries whose names end in ".key" or ".key.new". Each one goes to
	 * buildLicenseFilePath, which renames non-".new" keys to the module's canonical file name. So
	 * when a zip holds two keys for the same module, the later entry overwrites the earlier.
	 */
	private static void unzipKeyFiles(File zipfile, String directory) throws IOException, InvalidLicenseException {
		try (final FileInputStream in = new FileInputStream(zipfile); final ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(in)))
		{
			ZipEntry entry;
			final int BUFFER = 1024;
			while ((entry = zipIn.getNextEntry()) != null){
				if (!entry.getName().matches(".*\\.key(\\.new)?$"))
				{
					continue;
				}

				int count;
                byte[] data = new byte[BUFFER];
                String licenseFilePath = buildLicenseFilePath(entry.getName(), directory);
                File file = new File(licenseFilePath);
				try (final FileOutputStream fos = new FileOutputStream(file);
					 final BufferedOutputStream bos = new BufferedOutputStream(fos, BUFFER))
				{
					// ZipInputStream.read returns -1 at the end of the current entry, not the
					// archive, so this copies exactly one entry per outer iteration.
					while ((count = zipIn.read(data, 0, BUFFER)) != -1){
			            bos.write(data, 0, count);
			         }
					bos.flush();
				}
			}
		}
	}

	/**
	 * With a null or empty validator set nothing is decrypted, so even an unreadable key passes
	 * this step.
	 */
	private static void validateLicenseFile(File file, Set<LicenseInstallationValidator> validators, String importedFileName) throws InvalidLicenseException{
		if (validators == null || validators.isEmpty() || file.getName().endsWith(newSuffix))
		{
			return;
		}

		LicenseData licenseData = readLicense(file, importedFileName);
		for (LicenseInstallationValidator validator : validators){
			validator.validateLicense(file, licenseData);
		}
	}

	/**
	 * The module is chosen from the file's name. The importedFileName only appears in error text.
	 * An IOException from decryption becomes an InvalidLicenseException with the support link.
	 */
	public static LicenseData readLicense(File file, String importedFileName) throws InvalidLicenseException {
		try
		{
			LicensedModule licensedModule = getModuleFromFileName(importedFileName,	file.getName());
			return readLicense(licensedModule, file);
		}
		catch (IOException e)
		{
			throw new InvalidLicenseException("Could not read the license file." + LicenseUtil.getCommonSupportLink(), e);
        }
	}

	private static LicensedModule getModuleFromFileName(String importedFileName, String fileName) throws InvalidLicenseException {
		checkLicenseFileExtension(fileName);
		
		// Takes the text before the first dot, so "abc.key" gives "abc". A hyphen overrides this:
		// "abc-x.key" gives "abc", and any name starting with "soapui-ng" in any case gives the
		// fixed identifier "soapui-ng".
		String moduleIdentifier = fileName.substring(0, fileName.indexOf("."));
		
		if (fileName.contains("-")){
            if (fileName.toLowerCase().startsWith("soapui-ng")){
                moduleIdentifier = "soapui-ng";
            } else {
                moduleIdentifier = fileName.substring(0,	fileName.indexOf("-"));
            }
		}	
		
		LicensedModule licensedModule = LicensedModule.getLicensedModuleForName(moduleIdentifier);
		// An identifier unknown to LicensedModule is reported against importedFileName, so the
		// user sees the name of the file they picked rather than the staged name.
		if (licensedModule == null){
			throw new InvalidLicenseException("Could not read the license from file "
					+ importedFileName + ".\nThe license file is not valid for one of the selected types."
					+ " Please contact Support." + LicenseUtil.getCommonSupportLink());
		}
		
		return licensedModule;
	}

	private static void checkLicenseFileExtension(String fileName) throws InvalidLicenseException {
		// Checks containment, not the ending, so "a.key.bak" passes here.
		// readLicense(LicensedModule, File) is where the suffix must be exactly ".key" or
		// ".key.new".
		if (!fileName.contains(".key")){
			throw new InvalidLicenseException("The license file does not have a '.key' extension. File name was '" + fileName + "'.");
		}
	}

	//This method returns the license file path as String
	private static String buildLicenseFilePath(String importedFileName, String directoryPath) throws InvalidLicenseException {
		LicensedModule licensedModule = getModuleFromFileName(importedFileName, importedFileName);
		String subDirectoryPath = directoryPath + File.separator + licensedModule.getLicenseRootDir();
		
		File subDirectory = new File(subDirectoryPath);
		if (!subDirectory.exists()){
			subDirectory.mkdir();
		}	
		// Normal keys take the module's canonical name, which is what lets installation map a file
		// name back to its module. ".new" files keep the imported name.
		String licenseFileName = importedFileName.endsWith(newSuffix) ? importedFileName : licensedModule.getLicenseFileName();
		return subDirectoryPath + File.separator + licenseFileName;
	}
	
	/**
	 * Walks the staging tree recursively and merges the subdirectory results into this level's two
	 * lists. Note that mainDirectory only decides whether the immediate directory's name is added
	 * to the target path.
	 */
	private static InstallationResult installLicenseFiles(BackupLicense backupLicense, File directory, boolean mainDirectory) throws IOException, InvalidLicenseException {
		String userHomeDirectory = System.getProperty("user.home") + File.separator;
		List<LicensedModule> newLicensesToModules = new ArrayList<>();
		List<LicensedModule> reserveLicensesToModules = new ArrayList<>();

		for (File licenseFile : directory.listFiles()){
			if (licenseFile.isDirectory()){
				InstallationResult results = installLicenseFiles(backupLicense, licenseFile, false);
				newLicensesToModules.addAll(results.getModulesWithNewLicenses());
				reserveLicensesToModules.addAll(results.getModulesWithReserveLicense());
			} else if (licenseFile.getName().endsWith(newSuffix)) {
                String licenseFilePath = userHomeDirectory + File.separator + (mainDirectory ? "" : directory.getName() + File.separator) + licenseFile.getName();
                File newLicenseFile = new File(licenseFilePath);
                FileUtils.copyFile(licenseFile, newLicenseFile);
            } else {
				LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(licenseFile.getName());

				if(backupLicense != null) {
					// The backup is taken before deciding between live and reserve installation,
					// so it runs for reserve keys too.
					backupLicense.createLicenseBackupForModule(licensedModule);
				}

				LicenseData licenseData = readLicense(licenseFile, licenseFile.getName());
				Date today = new Date();
				// A start date strictly after the current moment sends the key to the reserve
				// path. A key that started earlier, or starts at this very moment, is installed
				// live.
				if (licenseData.getLicenseStartDate().after(today)){
					if(installReserveLicense(licenseFile, licensedModule)) {
						reserveLicensesToModules.add(licensedModule);
					}
				} else {
					String licenseFilePath = userHomeDirectory + File.separator + (mainDirectory ? "" : directory.getName() + File.separator) + licenseFile.getName();
                    // Removes the .dat file that pairs with the key being replaced, using the same
                    // end-anchored pattern as installLicenseFromTempFile.
                    new File(licenseFilePath.replaceAll(".key$", ".dat")).delete();
                    File newLicenseFile = new File(licenseFilePath);
                    FileUtils.copyFile(licenseFile, newLicenseFile);
                    newLicensesToModules.add(licensedModule);
                }
			}
		}
		return new InstallationResult(newLicensesToModules, reserveLicensesToModules);
	}

	/**
	 * Reserve keys are accepted only while a valid licence for the module is installed. Otherwise
	 * the user is told and false is returned, with the staged key left in place. On success the
	 * staged copy is deleted, and a failed deletion is only logged.
	 */
	private static boolean installReserveLicense(File licenseFile, LicensedModule licensedModule) throws IOException {
		if (!LicenseManagerServiceFactory.isValidLicensePresentForAtLeastOneModule(licensedModule)){
			UISupport.showInfoMessage("Can't install license for " + licensedModule.getModernName() + " because the start date is in the future!");
			return false;
		}
		File reserveLicenseFile = new File(licensedModule.getReserveLicenseFilePath());
		FileUtils.copyFile(licenseFile, reserveLicenseFile);
		if(!licenseFile.delete()) {
			logger.info("Couldn't delete reserve license file {}", licenseFile);
		}

		return true;
	}

    /**
     * Passes no requested modules, so a 410 response gets the generic trial support link.
     */
    public static File downloadLicenseFileFromServer(URL licenseUrl) throws IOException, InvalidLicenseException {
        return downloadLicenseFileFromServer(licenseUrl, null);
    }

	/**
	 * Sends a single GET. Status 410 means a trial already exists for the email, and the support
	 * link is module-specific only when exactly one module was requested. Any other non-200 status
	 * is reported as a server error. On 200 the body is saved to a new temporary ".zip" file,
	 * which, unlike in downloadLicenseFileFromServerUsingLicenseCode, is not registered for
	 * deletion on exit.
	 */
	public static File downloadLicenseFileFromServer(URL licenseUrl, LicensedModule[] requestedLicenses) throws IOException, InvalidLicenseException {

		HttpURLConnection connection = openGetConnection(licenseUrl);

		int responseCode = connection.getResponseCode();

		if (responseCode == 410) {
			StringBuilder message = new StringBuilder( "A trial has already been registered for the provided email address. ");
			if(requestedLicenses != null && requestedLicenses.length == 1) {
				message.append(LicenseUtil.getTrialSupportLink(requestedLicenses[0]));
			} else {
				message.append(LicenseUtil.getTrialSupportLink(null));
			}

			throw new InvalidLicenseException(message.toString());


		} else if (responseCode != 200) {
			throw new InvalidLicenseException(
				"The trial license couldn't be downloaded due to an internal error on server. Please contact Ready! API Support."
					+ LicenseUtil.getCommonSupportLink());
		} else {
			File tempFile = File.createTempFile("ready-license", ".zip");
			try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(tempFile))) {
				IOUtils.copy(connection.getInputStream(), outputStream);
			}

			return tempFile;
		}

	}

	/**
	 * 404 means no renewal exists and any other non-200 status is logged. Either way the result is
	 * false. On 200 the body is written straight over the module's reserve path, then decrypted to
	 * show its start date in US short style (month first), and a LicenseUpdatedMessage is posted
	 * with the module's name. I/O and invalid-licence failures are logged and return false.
	 */
	public static boolean checkForRenewalLicense(LicenseInfo licenseInfo) {
		try {
			final String url = renewUrl + "?licenseNumber=" + URLEncoder.encode(licenseInfo.getLicenseId(), "UTF-8") + "&" + "email=" + URLEncoder.encode(licenseInfo.getEmail(), "UTF-8");
			HttpURLConnection connection = openGetConnection(new URL(url));

			final int responseCode = connection.getResponseCode();
			final LicensedModule licensedModule = licenseInfo.getLicensedModule();
			if (responseCode == 404) {
				logger.debug("No renewal license available for {}", licensedModule.getModernName());
				return false;
			} else if (responseCode != 200) {
				logger.warn("Unexpected HTTP error returned when checking for renewal license: {}", responseCode);
				return false;
			}

			File licenseFile = new File(licensedModule.getReserveLicenseFilePath());

			try (InputStream inputStream = connection.getInputStream();
				 OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(licenseFile))) {
				IOUtils.copy(inputStream, outputStream);
			}

			final LicenseData licenseData = readLicense(licenseFile, licenseFile.getName());
			String startDateString = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(licenseData.getLicenseStartDate());
			UISupport.showInfoMessage(String.format("A new license for %s has been downloaded. \nIt will replace the current license on %s, and you will then need to activate it.", licensedModule.getModernName(), startDateString), "License downloaded");
			ReadyApiCoreModule.getEventBus().post(new LicenseUpdatedMessage(licensedModule.name()));

			return true;
		} catch (IOException e) {
			logger.warn("Couldn't check for renewal license on license server", e);
			return false;
		} catch (InvalidLicenseException e) {
			logger.warn("Invalid license downloaded from license server", e);
			return false;
		}
	}

    /**
     * Promotes a previously stored reserve key to the live key path. It returns false when no
     * reserve file exists or the move fails, and true once the move succeeds.
     */
    public static boolean installReserveLicenseFile(LicensedModule licensedModule) {
        String licenseFilePath = licensedModule.getLicenseFilePath();
        Path reserveLicenseFobject = Paths.get(licensedModule.getReserveLicenseFilePath());

		if (!reserveLicenseFobject.toFile().exists()) {
			return false;
		}

		// SoapUING and SoapUIPro share one slot: both modules' licence and secret files are
		// deleted before either is moved in, so the new key replaces whichever of the two was
		// installed.
		if (licensedModule == LicensedModule.SoapUING || licensedModule == LicensedModule.SoapUIPro) {
            deleteSoapUILicenseFiles();
        }

        try {
            // REPLACE_EXISTING lets the reserve key overwrite a live key still present for modules
            // outside the SoapUING/SoapUIPro pair.
            Files.move(reserveLicenseFobject, Paths.get(licenseFilePath), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.warn("Couldn't overwrite license file at {} with reserve license file!", licenseFilePath);
            logger.warn("Error while moving file", e);
            return false;
        }

        return true;
    }

    private static void deleteSoapUILicenseFiles() {
        new File(LicensedModule.SoapUING.getLicenseFilePath()).delete();
        new File(LicensedModule.SoapUING.getSecretFilePath()).delete();
        new File(LicensedModule.SoapUIPro.getLicenseFilePath()).delete();
        new File(LicensedModule.SoapUIPro.getSecretFilePath()).delete();
    }

    /**
     * Enforces the exact suffix with an unchecked IllegalArgumentException, unlike
     * checkLicenseFileExtension's checked InvalidLicenseException. Passing the wrong module means
     * decrypting with the wrong key bytes.
     */
    public static LicenseData readLicense(LicensedModule licensedModule, File licenseFile)
			throws IOException, InvalidLicenseException {
		final String name = licenseFile.getName();
		if (!name.endsWith(".key") && !name.endsWith(".key.new")) {
			throw new IllegalArgumentException(
					"Bad license file name. Extension must be '.key' or '.key.new'. File name was '" + name + "'.");
		}

		return readLicenseFromStream(licensedModule, new FileInputStream(licenseFile));
	}

	/**
	 * The module supplies the decryption key bytes, so a key file only reads correctly with its
	 * own module. A reader that produces no License raises IllegalStateException, and the returned
	 * LicenseData is tagged with the module used.
	 */
	private static LicenseData readLicenseFromStream(LicensedModule licensedModule, InputStream inputStream) throws IOException {
		final LicenseReader licenseReader = new LicenseReader();
		licenseReader.setDecryptKeyBytes(licensedModule.getDecryptionKeyBytes());
		licenseReader.setSecurityAlgorithm("RSA - SunJCE - 512");

		licenseReader.readLicense(inputStream, "");
		final License license = licenseReader.getLicense();
		if (license == null) {
			throw new IllegalStateException("Failed to read license from input stream for module: " + licensedModule.getModernName());
		}

		final LicenseData readLicense = new LicenseData(license);
		readLicense.setLicensedModule(licensedModule);
		return readLicense;
	}

    /**
     * The modules that a licence file (a .key file or a .zip of them) holds keys for; a file that
     * is no licence throws.
     */
    public static List<LicensedModule> getLicensedModulesForFile(String licenseFilePath) throws IOException, InvalidLicenseException {
        File licenseFile = new File(licenseFilePath);
        // The ".zip" check here ignores case, unlike copyLicensesToTempDirectory. Zip entries that
        // map to no module are silently left out of the result.
        List<LicenseData> licenses = licenseFilePath.toLowerCase().endsWith(".zip") ? readLicensesFromZip(licenseFile)
                : Collections.singletonList(readLicense(licenseFile, licenseFile.getName()));
        List<LicensedModule> modules = new ArrayList<>();
        for (LicenseData license : licenses) {
            modules.add(license.getLicensedModule());
        }
        return modules;
    }

    /**
     * The stream is used only to enumerate entries. Each entry ending exactly in ".key" (not
     * ".key.new") whose name maps to a module is decrypted through a separate ZipFile opened on
     * the same archive. An archive with no such entries yields an empty list.
     */
    public static List<LicenseData> readLicensesFromZip(File selectedFile) throws IOException, InvalidLicenseException {
		List<LicenseData> licenses = new ArrayList<>();

		try (final FileInputStream in = new FileInputStream(selectedFile);
			 final ZipInputStream zipIn = new ZipInputStream(in))
		{
			ZipEntry entry;
			while ((entry = zipIn.getNextEntry()) != null)
			{
				final String entryName = entry.getName();
				if (entryName.endsWith(".key"))
				{
					final LicensedModule licensedModule = LicensedModule.getLicensedModuleForLicenseFile(entryName);
					if (licensedModule == null)
					{
						continue;
					}

					licenses.add(readLicenseFromStream(licensedModule, new ZipFile(selectedFile).getInputStream(entry)));
				}
			}
		}
		return licenses;
	}

	/**
	 * Returns the downloaded temporary ".zip", which is registered for deletion on exit, or null
	 * after reporting status 410, 412 or 500. Other statuses fall through to the download. A
	 * connection failure shows a dialog, while other exceptions are only logged. The body is
	 * fetched through a further request made by URL.getContent.
	 */
	public static File downloadLicenseFileFromServerUsingLicenseCode(LicenseInformation licenseInformation) {
		File licenseFile = null;
		try {
			URL licenseAllocationUrl = buildAllocationUrl(licenseInformation, licenseInformation.getLicensedModule());
            int responseCode = openGetConnection(licenseAllocationUrl).getResponseCode();
            // A SoapUING request that does not return 200 is retried once with the product
            // parameter for SoapUIPro, and the second status decides the outcome.
            if(licenseInformation.getLicensedModule().equals(LicensedModule.SoapUING) && responseCode != HttpURLConnection.HTTP_OK) {
                licenseAllocationUrl = buildAllocationUrl(licenseInformation, LicensedModule.SoapUIPro);
                responseCode = openGetConnection(licenseAllocationUrl).getResponseCode();
            }

			if (responseCode == 410){
				UISupport.showErrorMessage("No more licenses available in license pool for License Code: " + licenseInformation.getLicenseCode());
				return null;
			} else if (responseCode == 412){
				UISupport.showErrorMessage("No license pool exists for License Code: " + licenseInformation.getLicenseCode());
				return null;
			} else if (responseCode == 500){
				UISupport.showErrorMessage("License was not allocated due to an error on server. Please contact support.");
				return null;
			}

			licenseFile = File.createTempFile("ready-api-license", ".zip");
			ReadyTools.deleteOnExit(licenseFile);
			try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(licenseFile))) {
				IOUtils.copy((InputStream) licenseAllocationUrl.getContent(), outputStream);
			}
		} catch (ConnectException e){
			logger.error("Failed to connect to license server.", e);
			UISupport.showErrorMessage("Unable to download license: failed to connect to license server.");
		} catch (Exception e){
			logger.error("Failed to download license from server.", e);
		}
		return licenseFile;
	}

	private static HttpURLConnection openGetConnection(URL url) throws IOException {
		// Makes the request eagerly. Status codes are read by the callers from the returned
		// connection.
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.connect();
		return connection;
	}

	private static URL buildAllocationUrl(LicenseInformation licenseInformation, LicensedModule licensedModule)
			throws MalformedURLException {
		// User-entered fields are URL-encoded as UTF-8. The product value comes from
		// getProductParameter and is appended without encoding.
		StringBuilder sb = new StringBuilder(AbstractLicenseUpdateAction.LICENSE_SERVER_URL);
		sb.append("licenseallocation");
		sb.append("?SalesOrderNumber=").append(HttpUtils.urlEncodeWithUtf8(licenseInformation.getLicenseCode()));
		sb.append("&email=").append(HttpUtils.urlEncodeWithUtf8(licenseInformation.getEmail()));
		sb.append("&firstName=").append(HttpUtils.urlEncodeWithUtf8(licenseInformation.getFirstName()));
		sb.append("&lastName=").append(HttpUtils.urlEncodeWithUtf8(licenseInformation.getLastName()));
		sb.append("&product=").append(getProductParameter(licensedModule));
		return new URL(sb.toString());
	}

	private static String getProductParameter(LicensedModule licensedModule) {
		// SoapUIPro maps to "soapUI". Every other module sends its enum name, so SoapUING sends
		// "SoapUING".
		return licensedModule.equals(LicensedModule.SoapUIPro)? "soapUI": licensedModule.name();
	}

}
