/*
 * Supplies the install-license wizard with its steps: for either install mode it registers one
 * locate-license step and names it as the start step.
 */
package com.welvitro.ready.license.ui.wizard.install;

import com.welvitro.ready.license.ui.wizard.sdk.BaseWizardStepProvider;
import com.welvitro.ready.license.ui.wizard.sdk.WizardView;

public class InstallLicenseStepProvider extends BaseWizardStepProvider {
    InstallLicenseWizardData installLicenseWizardData;

    public InstallLicenseStepProvider( final InstallLicenseWizardData data ) {
        super( data );
        this.installLicenseWizardData = data;
    }

    @Override
    protected String getStartStepId() {
        // The switch expression has no default, so it compiles only because these two constants
        // cover the whole mode enum; adding a mode forces a new case here.
        return switch (installLicenseWizardData.installLicenseMode) {
            case MODULE_LICENSE, ANY_MODULES_LICENSE ->
                    "LOCATE_LICENSE_STEP_ID";
        };
    }

    @Override
    public void createSteps( WizardView wizard ) {
        // The first case falls through to the second, so both modes add the same step; a null mode
        // would throw NullPointerException, but init always sets one.
        switch (installLicenseWizardData.installLicenseMode) {
            case MODULE_LICENSE:
            case ANY_MODULES_LICENSE:
                addStep( (new LocateLicenseStep( installLicenseWizardData ) ), wizard );
        }
    }
}
