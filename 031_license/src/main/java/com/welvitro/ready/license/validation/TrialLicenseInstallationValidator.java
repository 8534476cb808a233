/*
 * Decides whether a trial license may be installed, and checks only licenses of trial type. A
 * valid professional license for the same module takes precedence: the user is told, the license
 * file is deleted and the method returns without error. Otherwise the trial is allowed only if the
 * module's recorded installation type is NOT_INSTALLED, or if the running product version is newer
 * than the trial version stored in user preferences. Both collaborators are set by injection and
 * must be present before validation.
 */
package com.welvitro.ready.license.validation;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.google.inject.Inject;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;

import java.io.File;

public class TrialLicenseInstallationValidator implements LicenseInstallationValidator {

    /**
     * Installation type that user preferences report when no trial or standard license was ever
     * recorded for the module.
     */
    public static final int NOT_INSTALLED = -1;
    private UserPreferences userPreferences;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    @Inject
    public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Inject
    public void setUserPreferences(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    @Override
    public void validateLicense(File license, LicenseData licenseData) throws InvalidLicenseException {
        if (!licenseData.getType().equals(LicenseType.TRIAL)) {
            return;
        }

        LicensedModule licensedModule = licenseData.getLicensedModule();

        boolean installTrialLicense;
        if (hasProfessionalLicense(licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule))) {
            UISupport.showInfoMessage("A valid professional license exists for module " + licensedModule.name() + ". Trial license will not be installed");
            // The method returns normally after deleting the file, so no InvalidLicenseException
            // is raised in this case.
            license.delete();
            return;
        }

        final int installationType = userPreferences.getInstallationType(licensedModule.name());
        // A trial is refused only when a recorded installation exists and the product version is
        // not newer than the stored trial version.
        installTrialLicense = (installationType == NOT_INSTALLED || isNewerVersion(ReadyApiCoreModule.READY_API_VERSION, userPreferences.getTrialVersion(licensedModule.name())));
        if (!installTrialLicense) {
            throw new InvalidLicenseException("Can't install the " + licensedModule + " trial license when a trial/standard license has been used once.");
        }
    }

    private boolean hasProfessionalLicense(LicenseManagerService licenseManagerService) {
        return licenseManagerService.isLicenseValid() && licenseManagerService.getLicenseData().isProfessionalLicense();
    }

    // This return true if currentVersion > installedVersion
    private boolean isNewerVersion(String currentVersion, String installedVersion) {
        // Only the major and minor parts are compared. For example, current "3.1" against stored
        // "2.9" gives true through the major check, and equal strings return false here before any
        // parsing.
        if (currentVersion.equals(installedVersion)) return false;

        //Versions in the form "X.Y"
        String[] current = currentVersion.split("\\.");
        int currentMajor = Integer.valueOf(current[0]);
        int currentMinor = Integer.valueOf(current[1]);

        String[] installed = installedVersion.split("\\.");
        int installedMajor = Integer.valueOf(installed[0]);
        int installedMinor = Integer.valueOf(installed[1]);

        if (currentMajor > installedMajor) return true;
        if (currentMajor == installedMajor && currentMinor > installedMinor) return true;
        return false;
    }
}
