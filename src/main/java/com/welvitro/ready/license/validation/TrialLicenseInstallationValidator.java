/*
 * Decides whether a trial license may be installed for a module. Non-trial licenses, and those
 * flagged to skip user interaction, pass straight through. Otherwise the module's license manager
 * service is asked whether a valid professional license already exists; if so, the trial file is
 * deleted and the method returns quietly. Failing that, stored user preferences about earlier
 * installs decide, and a refusal is thrown as InvalidLicenseException. Both collaborators arrive
 * by setter injection, so they must be set before validateLicense runs.
 */
package com.welvitro.ready.license.validation;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseData;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.preferences.UserPreferences;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.io.File;

import javax.inject.Singleton;

@Singleton
public class TrialLicenseInstallationValidator implements LicenseInstallationValidator {

    private LicenseManagerServiceFactory licenseManagerServiceFactory;

    /**
     * Sentinel installation type meaning the module has never been installed; it lets a trial
     * through without any version comparison.
     */
    public static final int NOT_INSTALLED = -1;

    private UserPreferences userPreferences;

    @Inject
    public void setLicenseManagerServiceFactory(LicenseManagerServiceFactory licenseManagerServiceFactory) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
    }

    @Inject
    public void setUserPreferences(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    @Override
    public void validateLicense(File licenseFile, LicenseData licenseData) throws InvalidLicenseException {
        if (!licenseData.getType().equals(LicenseType.TRIAL) || licenseData.shouldSkipUserInteraction()) {
            return;
        }
        LicensedModule licensedModule = licenseData.getLicensedModule();
        LicenseManagerService licenseService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(licensedModule);
        // An existing valid pro license makes the trial redundant: the file is deleted and no
        // exception is thrown, so the caller sees the validation succeed.
        if (validLicenseExists(licenseService)) {
           System.out.println("A valid professional license exists for module "
                   + licensedModule.getModernName() + ". Trial license will not be installed");
           licenseFile.delete();
           return;
        }
        int installationType = userPreferences.getInstallationType(licensedModule.name());
        boolean trialLicenseInstallationAllowed = isTrialLicenseInstallationAllowed(licensedModule, installationType, licenseData.getProductVersion());
        if (!trialLicenseInstallationAllowed) {
            throw new InvalidLicenseException("The trial license for " + licensedModule.getModernName() +
                    " could not be installed. This might be due to earlier use of trial or pro license. "
                    + "Please contact support: https://support.example/message/?prod=ReadyAPI");
        }

    }

    private boolean isTrialLicenseInstallationAllowed(LicensedModule licensedModule, int installationType, String currentVersion) {
        // Once any install is recorded, the trial is allowed only when the current product version
        // is newer than the latest version that used a trial or pro license.
        if (installationType == NOT_INSTALLED) {
            return true;
        }
        String lastUsedVersionWithLicense = getLatestVersionWithTrialORProVersion(licensedModule);
        return LicenseUtil.isCurrentVersionGreaterThan(currentVersion, lastUsedVersionWithLicense);
    }

    private String getTrialVersion(LicensedModule licensedModule) {
        return userPreferences.getTrialVersion(licensedModule.name());
    }

    private String getProVersion(LicensedModule licensedModule) {
        return userPreferences.getVersionForProLicense(licensedModule.name());
    }

    /**
     * Returns the higher of the stored trial and pro versions by comparing the first two
     * dot-separated numbers, falling back to whichever one is non-null, or null if both are. For
     * example, trial 3.10.1 against pro 3.9.0: the majors tie at 3, minor 10 beats 9, so 3.10.1 is
     * returned. When major and minor both tie, the trial version wins. A non-numeric part makes
     * Integer.valueOf throw NumberFormatException, and a version with no minor part throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getLatestVersionWithTrialORProVersion(LicensedModule licensedModule) {
        String trialVersion = getTrialVersion(licensedModule);
        String proVersion = getProVersion(licensedModule);

        if (trialVersion == null)
            return proVersion;

        if (proVersion == null)
            return trialVersion;

        String[] trial = trialVersion.split("\\.");
        String[] pro = proVersion.split("\\.");

        int trialMajorVersion = Integer.valueOf(trial[0]);
        int proMajorVersion = Integer.valueOf(pro[0]);

        if (trialMajorVersion != proMajorVersion)
            return (trialMajorVersion > proMajorVersion) ? trialVersion : proVersion;


        int trialMinorVersion = Integer.valueOf(trial[1]);
        int proMinorVersion = Integer.valueOf(pro[1]);

        if (trialMinorVersion != proMinorVersion)
            return (trialMinorVersion > proMinorVersion) ? trialVersion : proVersion;

        return trialVersion;
    }

    private boolean validLicenseExists(LicenseManagerService licenseService) {
        return licenseService.isLicenseValid() &&
                licenseService.getLicenseInfo().isProfessionalLicense();
    }
}
