/*
 * Private Guice module that wires one LicensedModule's license objects around a single
 * LicenseState, giving the same instance to the protection support and to the manager service.
 * Only the service is exposed, named by the module's enum name, so several such modules can be
 * installed together without their state or support bindings clashing.
 */
package com.welvitro.ready.license.headless;

import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.name.Names;
import com.welvitro.ready.license.LicenseManagerServiceImpl;
import com.welvitro.ready.license.LicenseState;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.protection.SoapuiProtectionSupport;

public class LicenseModule extends PrivateModule {

	private final LicensedModule licensedModule;

	public LicenseModule(LicensedModule licensedModule) {
		this.licensedModule = licensedModule;
	}

	@Override
	protected void configure() {
		//the state
		LicenseState licenseState = new LicenseState();
		bind(LicenseState.class).toInstance(licenseState);

		bind(LicensedModule.class).toInstance(licensedModule);

		SoapuiProtectionSupport protectionSupport = new SoapuiProtectionSupport(licenseState, licensedModule);
		bind(SoapuiProtectionSupport.class).toInstance(protectionSupport);

		// The service is built with new but bound via toInstance, so Guice still calls its @Inject
		// setter for ProtectionLicense when the injector is created.
		LicenseManagerService licenseManagerService = new LicenseManagerServiceImpl(licenseState, licensedModule);
		bind(LicenseManagerService.class).annotatedWith(Names.named(licensedModule.name())).toInstance(licenseManagerService);

		Key<LicenseManagerService> serviceKey = Key.get(LicenseManagerService.class, Names.named(licensedModule.name()));
		expose(serviceKey);
	}


}
