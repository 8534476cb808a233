/*
 * Opens the license manager dialog and handles lost or missing licenses, ending the application
 * when the user is left without a license. Static flags stop a second manager from opening while
 * one, or an installation dialog, is open. The static prompt methods reach the action through the
 * last constructed instance and open it later on the Swing event thread. Declining a lost-license
 * prompt, or closing the manager with no license available, leads to an optional save of settings
 * and workspace, then exit.
 */
package com.welvitro.ready.license.ui.action;

import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.plugins.ActionConfiguration;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.swing.SwingUtils;
import com.eviware.x.dialogs.XDialogs;
import com.google.inject.Inject;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.LicenseManagerDialog;
import com.welvitro.ready.license.ui.LicenseManagerMessages;
import com.welvitro.ready.license.ui.LicenseViewFactory;
import com.welvitro.ready.license.ui.LicenseViewFactorySingleton;
import com.welvitro.ready.ui.components.designkit.buttons.SBButton;

import javax.annotation.Nullable;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ActionConfiguration(targetType = Workspace.class)
public class LicenseManagerAction extends AbstractSoapUIAction<Workspace> {
	private static final String LOG_OPEN_LICENSE_MANAGER = "Opening License Manager";
	private static final String LOG_NO_VALID_LICENSES_INSTALLED = "No valid licenses were installed.";
	private static final Logger log = LoggerFactory.getLogger(LicenseManagerAction.class);
	/**
	 * Set by each constructor call, so the static helpers use the most recently constructed
	 * action. It stays null until one is built.
	 */
	private static LicenseManagerAction instance = null;

	private static boolean isLicenseManagerOpened = false;
    private static boolean isInstallationDialogOpened = false;
	private final LicenseViewFactory licenseViewFactory = LicenseViewFactorySingleton.getInstance();
	private final LicenseState licenseState;
	private final LicenseFacade licenseFacade;


	@Inject
	public LicenseManagerAction(LicenseState licenseState, LicenseFacade licenseFacade) {
		super("License Manager", "Opens the dialog for managing licenses");
		this.licenseState = licenseState;
		this.licenseFacade = licenseFacade;
		instance = this;
	}

	public static LicenseManagerAction getInstance() {
		return instance;
	}

	public static boolean isLicenseManagerOpened() {
		return isLicenseManagerOpened;
	}

	private static void setLicenseManagerOpened(final boolean isLicenseManagerOpened) {
		LicenseManagerAction.isLicenseManagerOpened = isLicenseManagerOpened;
	}

    public static boolean isInstallationDialogOpened() {
        return isInstallationDialogOpened;
    }

    public static void setInstallationDialogOpened(boolean isInstallationDialogOpened) {
        LicenseManagerAction.isInstallationDialogOpened = isInstallationDialogOpened;
    }

	private static void showLicenseManagerDialog() {
		// Deferred with invokeLater, so the caller returns before the dialog opens. An instance
		// must exist by the time the task runs.
		SwingUtilities.invokeLater(() -> {
			final LicenseManagerAction action = LicenseManagerAction.getInstance();
			action.perform(null, null);
		});
	}


	/**
	 * Does nothing while the manager is open. A reason with content leads to a confirm dialog, and
	 * refusing it ends in save-and-exit. A reason without content opens the manager directly.
	 */
	public static void promptForLicense(String licenseLostReason) {
		if (LicenseManagerAction.isLicenseManagerOpened()) {
			return;
		}

		if (StringUtils.hasContent(licenseLostReason)) {
			final String message = String.format("Your license has been lost.\nReason: %s\n\nDo you want to buy or install another license?", licenseLostReason);
			showNoLicensePresentDialog(message);
		} else {
			showLicenseManagerDialog();
		}

	}

	/**
	 * Unlike promptForLicense, this neither checks whether the manager is open nor exits when the
	 * user declines; refusing leaves everything as it is.
	 */
	public static void promptActionForModuleLicenseLost(String licenseLostReason, LicensedModule licensedModule) {

		final String message = String.format("Your license for module %s has been lost.\nReason: %s\n\nDo you want to buy or install another license?", licensedModule.getModernName(), licenseLostReason);

		XDialogs dialogs = UISupport.getDialogs();

		String displayMessage = org.apache.commons.lang3.StringUtils.isNotBlank(message) ?
				message : "No valid license found.\n\nDo you want to buy or install a license?";

		boolean wantToInstallLicense = dialogs.confirm(displayMessage, "No Valid License Found");
		if (wantToInstallLicense) {
			showLicenseManagerDialog();
		}
	}

	/**
	 * Exit with status 9 follows whether or not the user agrees to save. A failed save is only
	 * logged and does not stop the exit.
	 */
	public static void askForSaveAndExit() {
		if (UISupport.confirm(LicenseManagerMessages.ASK_SAVE_PROJECTS, "Save all your projects")) {
			try {
				ApplicationEnvironment.getSoapUICore().saveSettings();
				ApplicationEnvironment.getWorkspace().save(false);
			} catch (Exception e) {
				log.error("Failed to save preferences/projects.", e);
			}
		}
		SwingUtils.exit(9);
	}

	private static void showNoLicensePresentDialog(String message) {
		XDialogs dialogs = UISupport.getDialogs();

		String displayMessage = org.apache.commons.lang3.StringUtils.isNotBlank(message) ?
				message : "No valid license found.\n\nDo you want to buy or install a license?";

		boolean wantToInstallLicense = dialogs.confirm(displayMessage, "No Valid License Found");
		if (wantToInstallLicense) {
			showLicenseManagerDialog();
		} else {
			askForSaveAndExit();
		}
	}

	/**
	 * Falls back to LicensedModule.SoapUIPro for null or any argument that is not a
	 * LicensedModule.
	 */
	private LicensedModule getSelectedModule(Object param) {
		if (param instanceof LicensedModule) {
			return (LicensedModule) param;
		} else {
			return LicensedModule.SoapUIPro;
		}
	}

	@Override
	public void perform(Workspace target, @Nullable Object param) {
		// Returns silently while the manager or an installation dialog is already open, so
		// repeated triggers do not stack dialogs.
		if (isLicenseManagerOpened() || LicenseManagerAction.isInstallationDialogOpened()) {
            return;
		}

		log.debug(LOG_OPEN_LICENSE_MANAGER);
		Analytics.trackAction(ReadyApiActions.SHOW_LICENSE_MANAGER);

		LicensedModule licensedModule = getSelectedModule(param);

		JDialog licenseDialog = new LicenseManagerDialog(licenseViewFactory, licensedModule, licenseState, licenseFacade, getParentComponent());
		UISupport.centerDialog(licenseDialog);

		// The flag is cleared in finally, so it cannot stay set if showing the dialog throws; a
		// stuck flag would block every later perform.
		try {
			setLicenseManagerOpened(true);
			licenseDialog.setVisible(true);
		} finally {
			setLicenseManagerOpened(false);
		}

		// Checked after setVisible returns. With no license available, the user is offered a save
		// and the application exits.
		if (!licenseState.atLeastOneLicenseAvailable()) {
			log.debug(LOG_NO_VALID_LICENSES_INSTALLED);
			askForSaveAndExit();
        }
	}

	/**
	 * Replaces the inherited parentComponent field with the profile button; perform builds the
	 * dialog with getParentComponent().
	 */
	public void setProfileIcon(SBButton profileIcon) {
		this.parentComponent = profileIcon;
	}
}
