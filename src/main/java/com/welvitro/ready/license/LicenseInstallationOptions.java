/*
 * Defines the command-line switches the license installer accepts, as Apache Commons CLI options
 * that LicenseInstallerMain parses and dispatches on. Three of them are bare flags and four take
 * exactly one argument.
 */
package com.welvitro.ready.license;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class LicenseInstallationOptions {
	/**
	 * Short option names. LicenseInstallerMain tests them with hasOption and reads their values
	 * with getOptionValue under these same keys, and each also gets a long name below.
	 */
	static final String INSTALL_LICENSE_FROM_FILE = "f";
	static final String INSTALL_FLOATING_LICENSE_FROM_SERVER = "s";
	static final String DEACTIVATE_LICENSE = "x";
	static final String LICENSE_INFO = "i";
	static final String INSTALL_IN_SILENT_MODE = "c";
	static final String UPDATE_FLOATING_LICENSE_SERVER_LICENSE = "u";
	static final String CHECK_FLOATING_LICENSE_SERVER_LICENSE = "o";

	/**
	 * The class holds only static members, so it is not meant to be instantiated.
	 */
	private LicenseInstallationOptions() {
		//do nothing
	}

	public static Options createOptions() {
		Options options = new Options();
		options.addOption(LICENSE_INFO, "info", false, "Show license info");
		options.addOption(
				DEACTIVATE_LICENSE,
				"deactivate",
				false,
				"Deactivate license"
		);

		// Takes no argument, because LicenseHandler reads the license file path from the
		// licenseFilePath environment variable instead.
		options.addOption(
				INSTALL_IN_SILENT_MODE,
				"installsilently",
				false,
				"Install license without user interaction. The computer should be able " +
						"to connect to https://activation.example and following parameters should be " +
						"provided as environment variables to be able to activate the license: \n" +
						"licenseFilePath, firstName, lastName, email"
		);

		// numberOfArgs(1) makes the parser take the next token as the option's value, for example
		// -f license.zip or --install license.zip.
		Option installLicenseFromFileOption = Option.builder(INSTALL_LICENSE_FROM_FILE)
				.argName("filePath")
				.numberOfArgs(1)
				.longOpt("install")
				.desc("Install license from a file")
				.build();

		Option installFloatingLicense = Option.builder(INSTALL_FLOATING_LICENSE_FROM_SERVER)
				.argName("serverIP")
				.numberOfArgs(1)
				.longOpt("installfloating")
				.desc("Install floating license from server")
				.build();

		// The value is a single token holding a comma separated list, which LicenseHandler splits
		// later, for example dirA,dirB.
		Option updateFloatingLicenseServerLicense = Option.builder(UPDATE_FLOATING_LICENSE_SERVER_LICENSE)
				.argName("serverBinDir")
				.numberOfArgs(1)
				.longOpt("updateFloatingServerLicense")
				.desc("Updates the license for Floating license server if a new license is available in the repository. " +
						"'serverBinDir' should be a comma separated list of server directories " +
						"(if more than one server instances are present on the machine) where a license can be found.")
				.build();

		Option checkFloatingLicenseServerLicense = Option.builder(CHECK_FLOATING_LICENSE_SERVER_LICENSE)
				.argName("serverBinDir")
				.numberOfArgs(1)
				.longOpt("checkFloatingServerLicense")
				.desc("Checks if the license for Floating license server is the latest one. " +
						"'serverBinDir' should be a comma separated list of server directories " +
						"(if more than one server instances are present on the machine) where a license can be found.")
				.build();

		options.addOption(installLicenseFromFileOption);
		options.addOption(installFloatingLicense);
		options.addOption(updateFloatingLicenseServerLicense);
		options.addOption(checkFloatingLicenseServerLicense);

		// A new Options set is built on every call.
		return options;
	}
}
