package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.AddNewLicenseView;
import com.welvitro.ready.license.ui.views.CheckoutFloatingLicenseView;
import com.welvitro.ready.license.ui.views.ContactSupportPanel;
import com.welvitro.ready.license.ui.views.ExportAndDeactivateLicenseView;
import com.welvitro.ready.license.ui.views.LicenseEmailClickablePanel;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.ProxyInformation;
import com.welvitro.ready.license.ui.views.ProxyInformationPanel;
import com.welvitro.ready.license.ui.views.TrialLicenseView;

import java.awt.Dialog;

/**
 * Creates every view of the license dialog, so another implementation can swap any of them. Views
 * taking a controller belong to the panel of one license manager.
 */
public interface LicenseViewFactory {
	/**
	 * module picks the panel selected first; closeHandler is run when the view is confirmed.
	 */
	LicenseManagerView createLicenseManagerView(Dialog parentDialog, LicensedModule module, Runnable closeHandler);
	AddNewLicenseView createAddNewLicenseView(LicensedModule module, LicenseManagerViewHandler controller, Runnable closeHandler);
	CheckoutFloatingLicenseView createCheckoutFloatingLicenseView(LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	/**
	 * closeHandler lets the view close the dialog once the license is exported and deactivated.
	 */
	ExportAndDeactivateLicenseView createDeactivateLicenseView(LicenseManagerService licenseManager, LicenseManagerViewHandler controller, Runnable closeHandler);
	TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	LicenseOverview createLicenseOverview(LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	NoLicenseView createNoLicenseView(LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	ProxyInformationPanel createProxyInformationPanel(ProxyInformation proxyInformation);
	LicenseEmailClickablePanel createClickableEmailLabel(String info, String email, String subject);
	ContactSupportPanel createContactSupportPanel();
}
