/*
 * Backs up all licenses, then deactivates the module's license only when it is valid, not a trial
 * and not floating; on success it invalidates and deletes it. Returns true when deactivation
 * succeeded or no license is present, and false when it failed or was skipped. The backup is
 * cleared on every path.
 */
package com.welvitro.ready.license.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.BackupLicense;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.ArrayList;
import java.util.List;

public class DeactivateLicenseAction {

    /**
     * Appended to the module name in the info message shown when a license is present but
     * deactivation is skipped.
     */
    static final String DEACTIVATION_SKIPPED_MESSAGE = ": Deactivation is not required for floating/inactive/expired/Trial licenses!. It will be skipped.";
    private BackupLicense backupLicense;

    @Inject
    public void setBackupLicense(BackupLicense backupLicense) {
        this.backupLicense = backupLicense;
    }  
    
    /**
     * The backup must be taken before any deactivation attempt, so a failed attempt can be rolled
     * back from it.
     */
    public boolean perform(LicenseManagerService licenseManagerService) {
        
        LicensedModule licensedModule = licenseManagerService.getLicensedModule();
        try {
            //Backup all licenses before Deactivation
            backupLicense.backup();
            Analytics.trackAction(ReadyApiActions.DEACTIVATE_LICENSE);
            List<LicensedModule> installedModules = new ArrayList<>();
            if (isDeactivationRequired(licenseManagerService)) {
                int result = licenseManagerService.deactivateLicense(false);
                // The service's results 0 and 1 both count as failure; any other value counts as
                // success.
                if (result == 0 || result == 1) {
                    // The list is still empty here, so no module is excluded from the revert.
                    backupLicense.revertAllModulesExcept(installedModules);
                    UISupport.showErrorMessage("Failed to deactivate " + licensedModule.name() + " license. License is still active!");
                    return false;
                }
                installedModules.add(licensedModule);
                licenseManagerService.invalidateLicense();
                //delete existing license(if any) only after successful deactivation.
                licenseManagerService.deleteExistingLicense();
                return true;  
            } else if(licenseManagerService.isLicensePresent()){
                UISupport.showInfoMessage(licensedModule.name() + DEACTIVATION_SKIPPED_MESSAGE);
            } else {
             return true;   
            }
            
        } finally {
            //clear/delete all backed up licenses
            backupLicense.clearBackUp();
        }
        return false;
      }

    /**
     * A license must pass all three checks. For example, a valid trial or a valid floating license
     * returns false.
     */
    private boolean isDeactivationRequired(LicenseManagerService licenseManagerService) {
        return licenseManagerService.isLicenseValid()
                && !licenseManagerService.getLicenseInfo().isTrial() && !licenseManagerService.isFloatingLicense();
    }
}
