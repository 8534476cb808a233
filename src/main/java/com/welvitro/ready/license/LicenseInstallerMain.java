/*
 * Entry point of the license installer. It parses the command line, runs the LicenseHandler action
 * for the first option found in a fixed order, and ends the JVM with status 0 on success or -1 on
 * failure or error.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.exception.LicenseException;

import java.io.FileNotFoundException;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;

public class LicenseInstallerMain {
	/**
	 * All the work happens in the constructor, which never returns normally because every path
	 * ends in System.exit.
	 */
	public LicenseInstallerMain(String[] args) {
		Options options = LicenseInstallationOptions.createOptions();
		CommandLineParser parser = new DefaultParser();
		// The catch order matters: file errors and license errors get specific prefixes, and
		// everything else, including command-line parse errors, falls through to the generic
		// handler.
		try {
			CommandLine line = parser.parse(options, args);

			// Options are tested in this order and only the first one present runs; for example,
			// passing both -i and -x deactivates and never prints info.
			if (line.hasOption(LicenseInstallationOptions.INSTALL_LICENSE_FROM_FILE)) {
				exit(new LicenseHandler().installLicense(line.getOptionValue(LicenseInstallationOptions.INSTALL_LICENSE_FROM_FILE)));
			} else if (line.hasOption(LicenseInstallationOptions.DEACTIVATE_LICENSE)) {
				exit(new LicenseHandler().deactivateLicense());
			} else if (line.hasOption(LicenseInstallationOptions.INSTALL_FLOATING_LICENSE_FROM_SERVER)) {
				exit(new LicenseHandler().checkOutFloatingLicense(line.getOptionValue(
						LicenseInstallationOptions.INSTALL_FLOATING_LICENSE_FROM_SERVER)));
			} else if (line.hasOption(LicenseInstallationOptions.INSTALL_IN_SILENT_MODE)) {
				exit(new LicenseHandler().installLicenseInSilentMode());
			} else if (line.hasOption(LicenseInstallationOptions.LICENSE_INFO)) {
				exit(new LicenseHandler().showLicenseInfo());
			} else if (line.hasOption(LicenseInstallationOptions.UPDATE_FLOATING_LICENSE_SERVER_LICENSE)) {
				// The update action exits with 0 even when nothing changed, and the restart hint
				// is printed only when a file was replaced.
				boolean licenseUpdated = new LicenseHandler().updateFloatingLicenseServerLicense(line.getOptionValue(
						LicenseInstallationOptions.UPDATE_FLOATING_LICENSE_SERVER_LICENSE));
				if (licenseUpdated) {
					System.out.println("ProtectionLS License(s) updated, please restart the server.");
				}
				exit(true);
			} else if (line.hasOption(LicenseInstallationOptions.CHECK_FLOATING_LICENSE_SERVER_LICENSE)) {
				new LicenseHandler().checkFloatingLicenseServerLicense(line.getOptionValue(
						LicenseInstallationOptions.CHECK_FLOATING_LICENSE_SERVER_LICENSE));
				exit(true);
			} else {
				// When no recognized option is given, the help text is printed and the program
				// exits with failure.
				printUsage(options);
				exit(false);
			}
		} catch (FileNotFoundException e) {
			System.err.println("ERROR: Failed to open file: " + e.getMessage());
			System.err.println();
			exit(false);
		} catch (LicenseException e) {
			System.err.println("ERROR: The license is invalid: " + e.getMessage());
			System.err.println();
			exit(false);
		} catch (Exception e) {
			// Falls back to the exception's class name when there is no message, so a
			// NullPointerException without a message prints as ERROR: NullPointerException; a
			// cause's message is appended after reason.
			String message = e.getMessage();
			if (message == null) {
				message = e.getClass().getSimpleName();
			}

			if (e.getCause() != null) {
				message += ", reason: " + e.getCause().getMessage();
			}

			System.err.println("ERROR: " + message);
			System.err.println();
			exit(false);
		}
	}

	private void printUsage(Options options) {
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(" [options] ", options);
	}

	private void exit(boolean normalExit) {
		// Status -1 marks failure, which the calling shell sees as a non-zero exit code.
		System.exit(normalExit ? 0 : -1);
	}

	public static void main(String[] args) {
		new LicenseInstallerMain(args);
	}
}
