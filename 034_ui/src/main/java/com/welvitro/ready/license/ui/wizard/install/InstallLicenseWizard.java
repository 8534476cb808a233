/*
 * Opens the Install License wizard, either for all licensable modules or for a single one, and
 * coordinates it with pending license activations. Every constructor funnels into init, which
 * fills the shared wizard data with the module list, install mode, file path and license source.
 * doExecute then shows the wizard, marks the installation dialog as open while it runs, and
 * reverts a backed-up license when the wizard is not completed. A static counter tracks
 * activations in progress through activateInstalledLicense, and execute declines to open while
 * that counter is positive.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.license.LicenseBootstrap;
import com.welvitro.ready.license.action.LicenseManagerAction;
import com.welvitro.ready.license.protection.HeadlessProtectionLauncherAdapter;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.wizard.sdk.DefaultWizard;
import com.welvitro.ready.slm.SlmProduct;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallLicenseWizard {

    private static final Logger log = LoggerFactory.getLogger(InstallLicenseWizard.class);

    private static final Dimension MINIMUM_SIZE = new Dimension(850, 300);

    /**
     * Counts activateInstalledLicense calls that have not finished; being static, it is shared by
     * all wizard instances.
     */
    private static int pendingActivationCount = 0;

    private final InstallLicenseWizardData wizardData = new InstallLicenseWizardData(log);

    private Dialog dialogOwner;

    public InstallLicenseWizard() {
        init(null, null, null, LicenseSource.DEFAULT, null);
    }

    private InstallLicenseWizard(LicensedModule licensedModule, String licenseFileName, InstallLicenseMode installLicenseMode) {
        init(null, licensedModule, licenseFileName, LicenseSource.DEFAULT, installLicenseMode);
    }

    public InstallLicenseWizard(Dialog dialogOwner, LicensedModule licensedModule) {
        init(dialogOwner, licensedModule, "", LicenseSource.DEFAULT, null);
    }

    public InstallLicenseWizard(LicensedModule licensedModule, LicenseSource licenseSource) {
        init(null, licensedModule, "", licenseSource, null);
    }

    private static void checkLicenses() {
        LicenseBootstrap.getSlmToolsFactory().getCommandProcessor().scheduleLicenseCheck();
    }

    public static void activateInstalledLicense(LicensedModule licensedModule, String licenseFileName, HeadlessProtectionLauncherAdapter.ReadyApiLicenseHostPro readyApiLicenseHostPro, boolean installExisting) {
        // Incremented before anything can throw and decremented in the finally block, so an
        // exception still releases the count.
        pendingActivationCount++;
        try {
            String moduleName = licensedModule.getModernName();

            log.info("Activating installed license for {}", moduleName);

            InstallLicenseMode installLicenseMode;
            // installExisting selects offline mode after telling the user that an activation.key
            // file is needed; otherwise the wizard continues an online activation.
            if (installExisting) {
                log.info("Pending offline installation for {}", moduleName);
                UISupport.showInfoMessage(String.format("You have pending offline activation for the %s tool.\n" + "\n" + "To complete the activation, you need to supply the " + "activation.key file, which has been sent to you in an email.", moduleName));

                installLicenseMode = InstallLicenseMode.PENDING_OFFLINE_ACTIVATION;
            } else {
                installLicenseMode = InstallLicenseMode.PENDING_ONLINE_ACTIVATION;
            }

            new InstallLicenseWizard(licensedModule, licenseFileName, installLicenseMode).doExecute();

            // The lock attribute is stored only if the module's license manager reports a valid
            // license once the wizard closes, whether it was completed or cancelled.
            boolean licenseIsValid = LicenseBootstrap.getLicenseService().getLicenseManager(licensedModule).isLicenseValid();

            if (licenseIsValid) {
                readyApiLicenseHostPro.storeCurrentLockAttribute();
            }
        } finally {
            // doExecute has just cleared the installation-dialog flag; this sets it back while
            // other activations remain. For example, with two in progress the count drops from 2
            // to 1 and the flag stays true, so only the last one clears it.
            LicenseManagerAction.setInstallationDialogOpened(--pendingActivationCount > 0);
            checkLicenses();
        }
    }

    private void init(Dialog dialogOwner, LicensedModule licensedModule, String licenseFileName, LicenseSource licenseSource, InstallLicenseMode installLicenseMode) {
        List<LicensedModule> licensedModules = new ArrayList<>();
        // Without a module, the list holds each module whose SLM product is not None, and the mode
        // is forced to any-module whatever the argument.
        if (licensedModule == null) {
            for (LicensedModule module : LicenseBootstrap.getLicenseService().getLicensedModules()) {
                if (module.getSlmProduct() != SlmProduct.None) {
                    licensedModules.add(module);
                }
            }

            wizardData.installLicenseMode = InstallLicenseMode.ANY_MODULES_LICENSE;
            wizardData.licensedModule = null;
        } else {
            licensedModules.add(licensedModule);

            // A specific module cannot be combined with the any-module mode; a null mode falls
            // back to the single-module license mode.
            if (installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE) {
                throw new IllegalStateException("Install License: Illegal install license mode.");
            }

            wizardData.installLicenseMode = installLicenseMode != null ? installLicenseMode : InstallLicenseMode.MODULE_LICENSE;
            wizardData.licensedModule = licensedModule;
        }

        wizardData.licensedModules = licensedModules;
        wizardData.licenseFilePath = licenseFileName;
        // The license source is read from the stored user preference; valueOf throws
        // IllegalArgumentException if the stored name matches no LicenseSource constant.
        wizardData.licenseSource = LicenseSource.valueOf(new UserPreferences().getLicenseSource());
        this.dialogOwner = dialogOwner;
    }

    private boolean doExecute() {
        // The flag is raised before the wizard is built and lowered in the outer finally, so it is
        // cleared even if building or running the wizard throws.
        LicenseManagerAction.setInstallationDialogOpened(true);
        DefaultWizard wizard = null;
        try {
            boolean executed;
            try {
                if (dialogOwner != null) {
                    wizard = new DefaultWizard(dialogOwner, "Install License", MINIMUM_SIZE, wizardData);
                } else {
                    wizard = new DefaultWizard("Install License", MINIMUM_SIZE, wizardData);
                }

                wizard.setHideDisabledBackButton(true);
                wizard.addStepProvider(new InstallLicenseStepProvider(wizardData));
                executed = wizard.execute();
                // An incomplete run reverts the backup license if one was recorded in the wizard
                // data.
                if (!executed) {
                    cancel();
                }
            } finally {
                if (wizard != null) {
                    wizard.release();
                }
            }
            return executed;
        } finally {
            LicenseManagerAction.setInstallationDialogOpened(false);
        }
    }

    private void cancel() {
        if (wizardData.backupLicense != null) {
            wizardData.backupLicense.revert();
        }
    }

    public boolean execute() {
        // While an activation is pending, no wizard opens and false is returned before the try, so
        // no license check is scheduled on this path.
        if (pendingActivationCount > 0) {
            return false;
        }

        try {
            return doExecute();
        } finally {
            checkLicenses();
        }
    }

}
