/*
 * Resolves the license service for a licensed module by asking the injected Guice injector for a
 * LicenseManagerService bound under a name equal to the module's enum name. The static check walks
 * the given modules and returns true at the first valid license. It goes through the most recently
 * constructed factory, so one must have been created and field-injected before the check is
 * called.
 */
package com.welvitro.ready.license;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Names;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

public class LicenseManagerServiceFactory {

	private static LicenseManagerServiceFactory instance;

	public LicenseManagerServiceFactory() {
		instance = this;
	}

	@Inject
	private Injector injector;

	public LicenseManagerService getLicenseManagerServiceForModule(LicensedModule licensedModule) {
		Key<LicenseManagerService> serviceKey = Key.get(LicenseManagerService.class, Names.named(licensedModule.name()));

		return injector.getInstance(serviceKey);
	}

	public static boolean isValidLicensePresentForAtLeastOneModule(LicensedModule... licensedModules) {
		for (LicensedModule licensedModule : licensedModules) {
			LicenseManagerService service = instance.getLicenseManagerServiceForModule(licensedModule);
			if(service.isLicenseValid()) {
				return true;
			}
		}
		return false;
	}

}
