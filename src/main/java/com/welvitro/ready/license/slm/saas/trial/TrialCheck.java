/*
 * Decides whether a trial may start by comparing the running READY_API_VERSION with the newest
 * version recorded in LicenseUserPreferences for a module, whether that record came from a trial
 * or a pro license. A trial is allowed only when LicenseUtil.isCurrentVersionGreaterThan reports
 * the current version as greater than that record. SoapUIPro, LoadUI and ServiceV must also pass
 * the same test for ReadyAPIBundle.
 */
package com.welvitro.ready.license.slm.saas.trial;

import com.eviware.soapui.support.preferences.LicenseUserPreferences;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.LicenseUtil;

import java.util.Arrays;
import java.util.List;

/**
 * An utility class which is responsible for checking whether user can activate a trial.
 */
public class TrialCheck {

    private final LicenseUserPreferences licenseUserPreferences;

    public TrialCheck(LicenseUserPreferences licenseUserPreferences) {
        this.licenseUserPreferences = licenseUserPreferences;
    }

    /**
     * Checks whether a trial within provided product can be activated or not.
     *
     * @param module a module to check for trial
     * @return true, if trial can be activated, otherwise false.
     */
    public boolean isTrialActivationAvailable(LicensedModule module) {
        // SoapUING shares SoapUIPro's trial history.
        LicensedModule moduleToCheck = module.equals(LicensedModule.SoapUING) ? LicensedModule.SoapUIPro : module;

        List<LicensedModule> bundledModules = Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.LoadUI,
                LicensedModule.ServiceV);

        // For example, LoadUI passes only if both the LoadUI record and the ReadyAPIBundle record
        // pass. A recorded bundle version therefore blocks all three modules.
        if (bundledModules.contains(moduleToCheck)) {
            return isTrialAvailable(moduleToCheck) && isTrialAvailable(LicensedModule.ReadyAPIBundle);
        } else {
            // moduleToCheck differs from module only for SoapUING, which always takes the branch
            // above, so passing module here gives the same result.
            return isTrialAvailable(module);
        }
    }

    private boolean isTrialAvailable(LicensedModule module) {
        String lastUsedVersionWithLicense = getLatestVersionWithTrialORProVersion(module);
        return LicenseUtil.isCurrentVersionGreaterThan(ReadyApiCoreModule.READY_API_VERSION, lastUsedVersionWithLicense);
    }

    /**
     * Picks the newer of the two recorded versions using only the first two dot-separated parts,
     * compared as integers. Each value needs a numeric major and minor part, or Integer.valueOf or
     * the array index throws. For example, trial "3.10.0" against pro "3.9.5": the majors tie at
     * 3, and minor 10 is greater than 9, so "3.10.0" is returned.
     */
    private String getLatestVersionWithTrialORProVersion(LicensedModule licensedModule) {
        String trialVersion = getTrialVersion(licensedModule);
        String proVersion = getProVersion(licensedModule);

        // If neither version is recorded, this returns the pro value, which is null.
        if (trialVersion == null) {
            return proVersion;
        }

        if (proVersion == null) {
            return trialVersion;
        }

        String[] trial = trialVersion.split("\\.");
        String[] pro = proVersion.split("\\.");

        int trialMajorVersion = Integer.valueOf(trial[0]);
        int proMajorVersion = Integer.valueOf(pro[0]);
        if (trialMajorVersion != proMajorVersion) {
            return trialMajorVersion > proMajorVersion ? trialVersion : proVersion;
        }

        int trialMinorVersion = Integer.valueOf(trial[1]);
        int proMinorVersion = Integer.valueOf(pro[1]);
        if (trialMinorVersion != proMinorVersion) {
            return trialMinorVersion > proMinorVersion ? trialVersion : proVersion;
        }

        // When major and minor match, the trial value wins and patch parts are ignored. For
        // example, "2.1.0" against "2.1.3" yields "2.1.0".
        return trialVersion;
    }

    private String getTrialVersion(LicensedModule module) {
        return licenseUserPreferences.getTrialVersion(module.name());
    }

    private String getProVersion(LicensedModule module) {
        return licenseUserPreferences.getVersionForProLicense(module.name());
    }
}
