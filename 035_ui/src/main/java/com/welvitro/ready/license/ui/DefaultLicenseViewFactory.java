/*
 * Builds every license-management view and panel, giving each freshly created action objects plus
 * the collaborators the caller passes in. The main view and the export-and-deactivate view also
 * receive this factory and the instance from ProtectionProxyHandler.getInstance(), so the views
 * they create later come from the same factory. Nothing is kept between calls, and every method
 * returns a new component.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.action.BuyLicenseAction;
import com.welvitro.ready.license.action.ComposeEmailAction;
import com.welvitro.ready.license.action.DeactivateLicenseAction;
import com.welvitro.ready.license.action.ExportLicenseAction;
import com.welvitro.ready.license.action.StartTrialAction;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.proxy.ProtectionProxyHandler;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.LicenseURLClickablePanel;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.ui.views.TrialLicenseView;
import com.welvitro.ready.license.ui.wizard.uninstall.ExportAndDeactivateLicenseView;

import java.awt.Dialog;

public class DefaultLicenseViewFactory implements LicenseViewFactory {
	@Override
	public LicenseManagerView createLicenseManagerView(LicenseManagerDialog parentLicenseManagerDialog,
			Dialog parentDialog, LicensedModule licensedModule, Runnable closeCallback) {
		// Passes this factory so the manager view can build its sub-views through it; the dialog,
		// module and close callback go through unchanged.
		return new LicenseManagerView(parentLicenseManagerDialog, parentDialog, licensedModule, closeCallback, this,
				ProtectionProxyHandler.getInstance());
	}

	@Override
	public ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManagerService,
			LicenseManagerViewHandler licenseManagerViewHandler, Runnable closeCallback) {
		// A separate export action and deactivate action are created on each call, so two views
		// built by this factory never share action instances.
		ExportLicenseAction exportLicenseAction = new ExportLicenseAction();
		DeactivateLicenseAction deactivateLicenseAction = new DeactivateLicenseAction();

		return new ExportAndDeactivateLicenseView(this, ProtectionProxyHandler.getInstance(), exportLicenseAction,
				deactivateLicenseAction, licenseManagerService, licenseManagerViewHandler, closeCallback);
	}

	@Override
	public TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManagerService,
			LicenseManagerViewHandler licenseManagerViewHandler) {
		// The trial view and the overview each get their own new BuyLicenseAction and
		// ComposeEmailAction rather than a shared pair.
		return new TrialLicenseView(licenseManagerService, licenseManagerViewHandler, new BuyLicenseAction(),
				new ComposeEmailAction());
	}

	@Override
	public LicenseOverview createLicenseOverview(LicenseManagerDialog parentDialog,
			LicenseManagerService licenseManagerService, LicenseManagerViewHandler viewHandler) {

		return new LicenseOverview(parentDialog, licenseManagerService, viewHandler, new BuyLicenseAction(),
				new ComposeEmailAction());
	}

	@Override
	public NoLicenseView createNoLicenseView(LicenseManagerService licenseManagerService,
			LicenseManagerViewHandler licenseManagerViewHandler) {
		// Only the no-license view gets a StartTrialAction, and it receives neither the factory
		// nor the proxy handler.
		StartTrialAction startTrialAction = new StartTrialAction();
		return new NoLicenseView(startTrialAction, licenseManagerService, licenseManagerViewHandler);
	}

	@Override
	public ProxyInformationPanel createProxyInformationPanel(ProxyInformation licenseStatusDisplay) {
		return new ProxyInformationPanel(licenseStatusDisplay);
	}

	@Override
	public LicenseURLClickablePanel createClickableEmailLabel(String prefixText, String emailText,
			String postfixLabelText) {
		// The arguments keep their order: prefix, then the email text, then the postfix.
		return new LicenseURLClickablePanel(prefixText, emailText, postfixLabelText);
	}

	@Override
	public ContactSupportPanel createContactSupportPanel() {
		// Always built with the flag false, so callers of this factory cannot choose it.
		return new ContactSupportPanel(false);
	}
}
