/*
 * Abstraction that creates the license manager view and the per-license views (trial, overview, no
 * license) that a LicenseManagerViewHandler shows, so an implementation can choose how each is
 * built.
 */
package com.welvitro.ready.license.ui;

import com.welvitro.ready.license.LicenseFacade;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.state.LicenseState;
import com.welvitro.ready.license.ui.callback.LicenseManagerViewHandler;
import com.welvitro.ready.license.ui.views.LicenseOverview;
import com.welvitro.ready.license.ui.views.NoLicenseView;
import com.welvitro.ready.license.ui.views.TrialLicenseView;

import java.awt.Dialog;
import java.util.function.Supplier;

public interface LicenseViewFactory {
	LicenseManagerView createLicenseManagerView(LicenseManagerDialog parentLicenseManagerDialog, Dialog parentDialog, LicensedModule module, Runnable closeHandler, LicenseState licenseState, LicenseFacade licenseFacade);
	TrialLicenseView createTrialLicenseView(LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	LicenseOverview createLicenseOverview(LicenseManagerDialog parentLicenseManagerDialog, LicenseManagerService licenseManager, LicenseManagerViewHandler controller);
	/**
	 * Validity across licenses is passed as a Supplier, so it is worked out when the view asks for
	 * it rather than fixed at creation.
	 */
	NoLicenseView createNoLicenseView(LicenseFacade licenseFacade, LicenseManagerService licenseManager, LicenseManagerViewHandler controller, Supplier<Boolean> isAtLeastOneLicenseValid);
}
