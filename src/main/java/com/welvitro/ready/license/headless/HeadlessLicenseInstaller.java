/*
 * Installs license files from the console, without a GUI. The single-module installLicense asks a
 * yes/no question, reads a path, strips quotes and hands the file with the injected validators to
 * LicenseFileUtil. The multi-module overload offers each module in turn, stops at the first
 * install and then reloads the given service with initLicenseSupport(false, true).
 * installLicenseFile does the same reload after installing from a given path with no prompt.
 */
package com.welvitro.ready.license.headless;

import com.google.inject.Inject;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.license.util.LicenseFileUtil;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class HeadlessLicenseInstaller {

    /**
     * The injected set is passed unchanged to each LicenseFileUtil call.
     */
    private Set<LicenseInstallationValidator> licenseInstallationValidators;

    @Inject
    public HeadlessLicenseInstaller(Set<LicenseInstallationValidator> licenseInstallationValidators) {
        this.licenseInstallationValidators = licenseInstallationValidators;
    }


    public boolean installLicense(LicensedModule licensedModule) throws IOException, InvalidLicenseException {
        boolean installLicense = CommandLineUtils.userConfirmsToYesNoPrompt("No valid " + licensedModule.getModernName() + " license exists.", "Do you want to install a license?");
        if (!installLicense) {
            // A refusal returns false without reading a path, so the multi-module loop moves on to
            // the next module.
            return false;
        }

        String filePath = CommandLineUtils.readLine("Please enter absolute path of the license file (.zip or .key):");
        // Quotes around a pasted path would break the File lookup; for example "/opt/a b.key"
        // becomes /opt/a b.key.
        filePath = removeSingleAndDoubleQuotes(filePath);
        File licenseFile = new File(filePath);
        LicenseFileUtil.validateAndInstallLicensesFromFile(licenseFile, licenseInstallationValidators);

        return true;
    }

    /**
     * Validates and installs the module's key of a licence file, without prompting, then reloads
     * the service.
     */
    public void installLicenseFile(LicenseManagerService licenseManagerService, LicensedModule licensedModule, String filePath) throws IOException, InvalidLicenseException {
        LicenseFileUtil.installLicensesForSelectedModules(new File(removeSingleAndDoubleQuotes(filePath)), licenseInstallationValidators, licensedModule);
        licenseManagerService.initLicenseSupport(false, true);
    }

    /**
     * Offers each module in turn until a license is installed, then reloads the service.
     */
    public boolean installLicense(LicenseManagerService licenseManagerService, LicensedModule... licensedModules) throws IOException, InvalidLicenseException {
        for (LicensedModule licensedModule : licensedModules) {
            // Once one install succeeds, later modules are not offered. A validation failure
            // throws out of the loop rather than trying the next module.
            if (installLicense(licensedModule)) {
                licenseManagerService.initLicenseSupport(false, true);
                return true;
            }
        }
        return false;
    }

    private String removeSingleAndDoubleQuotes(String input) {
        if (input == null) {
            return null;
        }

        // Every quote is removed, including any inside the path. Trimming comes afterwards, so "
        // a.key " ends up as a.key.
        if (input.contains("\"")) {
            input = input.replaceAll("\"", "");
        }
        if (input.contains("'")) {
            input = input.replaceAll("'", "");
        }

        return input.trim();
    }
}
