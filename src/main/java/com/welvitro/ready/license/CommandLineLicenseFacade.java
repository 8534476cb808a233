/*
 * Gives static access to the injected state manager and license facade for command-line code. Both
 * fields stay null until the static setters are injected, so calls made earlier fail on null.
 */
package com.welvitro.ready.license;

import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.tokens.license.License;

import jakarta.inject.Inject;

public class CommandLineLicenseFacade
{
	private static LicenseStateManager licenseStateManager;
	private static LicenseFacade licenseFacade;

	@Inject
	static void setLicenseStateManager(LicenseStateManager licenseStateManager1)
	{
		licenseStateManager = licenseStateManager1;
	}

	@Inject
	static void setLicenseFacade(LicenseFacade newLicenseFacade)
	{
		licenseFacade = newLicenseFacade;
	}

	public static LicenseManagerService getLicenseManager(LicensedModule licensedModule)
	{
		return licenseStateManager.getForModule(licensedModule);
	}

	public static boolean isValidLicensePresent(LicensedModule licensedModule)
	{
		License license = getLicenseManager(licensedModule).getLicense();
		// True only when a license exists and its state is VALID; a null license or state gives
		// false.
		return (license != null && license.getState() != null && license.getState() == License.LicenseState.VALID);
	}

	public static LicenseFacade getLicenseFacade()
	{
		return licenseFacade;
	}
}
