/*
 * Runs the install-license dialog wizard and then checks that some license is available. Every
 * constructor funnels into init, which fills the shared InstallLicenseWizardData with the mode,
 * target modules, file path, license source from user preferences and the facade. execute then
 * builds a DefaultWizard around that data with InstallLicenseStepProvider, runs and releases it,
 * and finally calls checkLicenses. A static pending-activation counter can stop execute before any
 * dialog opens.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.eviware.soapui.support.preferences.UserPreferences;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.action.LicenseManagerAction;
import com.welvitro.ready.license.ui.wizard.sdk.DefaultWizard;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstallLicenseWizard {
    private static final Logger log = LoggerFactory.getLogger( InstallLicenseWizard.class );
    private static final Dimension MINIMUM_SIZE = new Dimension( 950, 300 );
    /**
     * Static, so it is shared by all instances; execute refuses to open a wizard while it is above
     * zero.
     */
    private static int pendingActivationCount = 0;
    /**
     * The same object is handed to the dialog and to the step provider, so the steps read what
     * init stored.
     */
    private final InstallLicenseWizardData wizardData = new InstallLicenseWizardData( log );
    /**
     * Null means the wizard dialog is created without an owner.
     */
    private Dialog dialogOwner;

    @SuppressWarnings( "unused" )
    public InstallLicenseWizard() {
        init( null, null, null, LicenseSource.DEFAULT, null, null );
    }

    @SuppressWarnings( "unused" )
    private InstallLicenseWizard( LicensedModule licensedModule, String filePath, InstallLicenseMode installLicenseMode ) {
        init( null, licensedModule, filePath, LicenseSource.DEFAULT, installLicenseMode, null );
    }

    /**
     * Uses an empty path rather than null; the mode becomes MODULE_LICENSE, and the facade is kept
     * for the check after the run.
     */
    public InstallLicenseWizard( Dialog owner, LicensedModule licensedModule, LicenseFacade licenseFacade ) {
        init( owner, licensedModule, "", LicenseSource.DEFAULT, null, licenseFacade );
    }

    public InstallLicenseWizard( LicensedModule licensedModule, LicenseSource licenseSource ) {
        init( null, licensedModule, "", licenseSource, null, null );
    }

    /**
     * With no license available, the command line ends the JVM through System.exit(-1), while the
     * UI prompts the user through LicenseManagerAction instead.
     */
    private static void checkLicenses( LicenseFacade licenseFacade ) {
        log.trace( "Checking licenses after installation wizard execution." );

        boolean isCommandLine = RuntimeEnvironment.isCommandLine();
        if (!licenseFacade.getLicenseStateManager().atLeastOneLicenseAvailable()) {
            if (isCommandLine) {
                log.info( "No license, exiting application." );
                System.exit( -1 );
            } else {
                LicenseManagerAction.promptForLicense( "I have no licenses" );
            }
        }
    }

    /**
     * With no module, every module the facade's state manager lists becomes a target under
     * ANY_MODULES_LICENSE; with a module, only that one is targeted.
     */
    private void init( Dialog dialogOwner, LicensedModule licensedModule, String filePath, LicenseSource licenseSource, InstallLicenseMode installLicenseMode, LicenseFacade licenseFacade ) {
        List<LicensedModule> licensedModules = new ArrayList<>();
        if (licensedModule == null) {
            // Replaces the empty list with the manager's list; this path needs a non-null facade.
            licensedModules = licenseFacade.getLicenseStateManager().getLicensedModules();
            wizardData.installLicenseMode = InstallLicenseMode.ANY_MODULES_LICENSE;
            wizardData.licensedModule = null;
        } else {
            licensedModules.add( licensedModule );
            // For example, a module with ANY_MODULES_LICENSE throws, while a module with a null
            // mode gets MODULE_LICENSE; ANY mode goes only with a null licensedModule.
            if (installLicenseMode == InstallLicenseMode.ANY_MODULES_LICENSE) {
                throw new IllegalStateException( "Install License: Illegal install license mode." );
            } else {
                wizardData.installLicenseMode = installLicenseMode != null ? installLicenseMode : InstallLicenseMode.MODULE_LICENSE;
            }
            wizardData.licensedModule = licensedModule;
        }

        wizardData.licensedModules = licensedModules;
        wizardData.licenseFilePath = filePath;
        // The source always comes from preferences by constant name; valueOf throws
        // IllegalArgumentException if the stored string matches no LicenseSource constant.
        wizardData.licenseSource = LicenseSource.valueOf( new UserPreferences().getLicenseSource() );
        wizardData.licenseFacade = licenseFacade;
        this.dialogOwner = dialogOwner;
    }

    /**
     * The outer finally clears the dialog-open flag even if building or running the wizard throws,
     * and the inner finally releases the wizard before that happens.
     */
    private boolean doExecute() {
        LicenseManagerAction.setInstallationDialogOpened( true );
        DefaultWizard wizard = null;
        try {
            boolean result;
            try {
                if (dialogOwner != null) {
                    wizard = new DefaultWizard( dialogOwner, "Install License", MINIMUM_SIZE, wizardData );
                } else {
                    wizard = new DefaultWizard( "Install License", MINIMUM_SIZE, wizardData );
                }

                wizard.setHideDisabledBackButton( true );
                wizard.addStepProvider( new InstallLicenseStepProvider( wizardData ) );

                result = wizard.execute();
                // A false result routes to cancel, which does nothing here.
                if (!result) {
                    cancel();
                }
            } finally {
                if (wizard != null) {
                    wizard.release();
                }
            }
            return result;
        } finally {
            LicenseManagerAction.setInstallationDialogOpened( false );
        }
    }

    private void cancel() {
    }

    public boolean execute() {
        // This return comes before the try, so a refused run also skips checkLicenses.
        if (pendingActivationCount > 0) {
            return false;
        }
        try {
            return doExecute();
        } finally {
            // Runs whether doExecute returned or threw, so the license check follows every
            // attempted run.
            checkLicenses( wizardData.licenseFacade );
        }
    }
}
