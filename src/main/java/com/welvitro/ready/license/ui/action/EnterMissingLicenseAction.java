/*
 * Opens the license manager when a feature needs a license, and reports whether a license for
 * LicensedModule.SoapUIPro or ServiceV exists afterwards. The static entry points use the first
 * constructed instance and a LicenseState held in a static field. An instance must therefore be
 * constructed and both setters injected before any static method is called. Comparing license
 * presence before and after the manager closes decides whether to ask the user to reopen editors.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.support.UISupport;
import com.google.inject.Inject;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.state.LicenseState;

import java.awt.event.ActionEvent;

import javax.annotation.Nullable;
import javax.swing.AbstractAction;

public class EnterMissingLicenseAction extends AbstractAction {
    private LicenseManagerAction licenseManagerAction;
    private static LicenseState licenseStateInstance;
    private static EnterMissingLicenseAction instance;

    public EnterMissingLicenseAction() {
        super("This feature requires a license. Click to update license.");
        // Only the first instance constructed becomes the shared one. Later instances still handle
        // actionPerformed themselves but are never used by the static methods.
        if (null == instance) {
            instance = this;
        }
    }

    @Inject
    public void setLicenseManagerAction(LicenseManagerAction licenseManagerAction) {
        this.licenseManagerAction = licenseManagerAction;
    }

    @Inject
    public void setLicenseState(LicenseState licenseState) {
		// The field is static and overwritten by each injection, so the last injected LicenseState
		// serves every instance.
		EnterMissingLicenseAction.licenseStateInstance = licenseState;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        installLicense(true, null);
    }

    public static EnterMissingLicenseAction getInstance() {
        return instance;
    }

    public static boolean perform() {
        return instance.installLicense(true, null);
    }

	/**
	 * Returns true at once if a license for the module is present. Otherwise it opens the manager
	 * with that module selected and checks again after the manager returns.
	 */
	public static boolean promptForLicenseIfNotPresent(final LicensedModule selectedModule) {
		if (licenseStateInstance.getLicense(selectedModule, true) != null) {
            return true;
        }
		instance.installLicense(true, selectedModule);
		if (licenseStateInstance.getLicense(selectedModule, false) != null) {
            return true;
        }

        return false;
    }

    public static boolean performWithoutReopenMessage() {
        return instance.installLicense(false, null);
    }

    /**
     * Both checks are taken before the manager opens so a newly installed license can be detected.
     * Returns whether SoapUIPro or ServiceV is licensed once the dialog has closed.
     */
    private boolean installLicense(boolean showReopenMessage, @Nullable LicensedModule selectedModule) {
        final boolean hasSoapUING = soapUILicenseInstalled();
        final boolean hasServiceV = serviceVLicenseInstalled();

        licenseManagerAction.perform(null, selectedModule);

        // Example: if no LicensedModule.SoapUIPro license existed before and one exists after the
        // manager closes, the reopen message is shown. Licenses that were already present
        // beforehand do not trigger it.
        if (
                (!hasSoapUING && soapUILicenseInstalled())
                        || (!hasServiceV && serviceVLicenseInstalled())
        ) {
            if (showReopenMessage) {

                UISupport.showInfoMessage("Please reopen editors/windows requiring license to active");
            }
        }
        return soapUILicenseInstalled() || serviceVLicenseInstalled();
    }

    private boolean serviceVLicenseInstalled() {
		if (licenseStateInstance.getLicense(LicensedModule.ServiceV, false) != null) {
            return true;
        }
        return false;
    }

    private boolean soapUILicenseInstalled() {
		if (licenseStateInstance.getLicense(LicensedModule.SoapUIPro, false) != null) {
            return true;
        }
        return false;
    }

}
