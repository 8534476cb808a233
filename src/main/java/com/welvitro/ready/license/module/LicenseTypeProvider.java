/*
 * Classifies a feature as BASE, TRIAL or PRO by asking each listed module's license manager
 * service, in array order, whether its license is valid.
 */
package com.welvitro.ready.license.module;

import com.google.inject.Inject;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseTypeProvider
{
	private LicenseManagerServiceFactory licenseManagerServiceFactory;

	@Inject
	public LicenseTypeProvider(LicenseManagerServiceFactory licenseManagerServiceFactory) {
		this.licenseManagerServiceFactory = licenseManagerServiceFactory;
	}

	public ModuleLicenseType getLicenseTypeForModuleWithLicenses( LicensedModule[] licensedModules )
	{
		if( licensedModules != null )
		{
			// The first module with a valid license decides the result, and later modules are not
			// checked. For example, [invalid A, valid trial B, valid pro C] gives TRIAL.
			for( LicensedModule licensedModule : licensedModules )
			{
				LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule( licensedModule );
				if( licenseManagerService.isLicenseValid() )
				{
					if( licenseManagerService.getLicenseInfo().isTrial() )
					{
						return ModuleLicenseType.TRIAL;
					}
					
					return ModuleLicenseType.PRO;
				}
			}
		}		
		
		// Reached for a null or empty array, or when no listed module has a valid license.
		return ModuleLicenseType.BASE;
	}
}
