package com.welvitro.ready.license.headless;

import com.google.inject.AbstractModule;
import com.google.inject.multibindings.Multibinder;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseExpiredValidator;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.license.validation.LicenseNotFloatingValidator;
import com.welvitro.ready.license.validation.LicenseStartDateValidator;
import com.welvitro.ready.license.validation.TrialLicenseInstallationValidator;

/**
 * Guice module for headless runs: one LicenseModule per licensed module, plus the set of
 * installation validators.
 */
public class HeadlessLicenseInitializerModule extends AbstractModule {

    private LicensedModule[] licensedModules;

    public HeadlessLicenseInitializerModule(LicensedModule... licensedModules) {
        this.licensedModules = licensedModules;
    }

    @Override
    protected void configure() {
        // The varargs array is null only when a caller passes an explicit null; a call with no
        // arguments installs no license modules.
        if (licensedModules != null) {
            for (LicensedModule licensedModule : licensedModules) {
                install(new LicenseModule(licensedModule));
            }
        }


        // Eager, so the factory is created when the injector is built rather than on first use.
        bind(LicenseManagerServiceFactory.class).asEagerSingleton();
        // These bindings make up the Set<LicenseInstallationValidator> that
        // HeadlessLicenseInstaller receives.
        Multibinder<LicenseInstallationValidator> licenseValidatorBinder = Multibinder.newSetBinder(binder(), LicenseInstallationValidator.class);
        licenseValidatorBinder.addBinding().to(TrialLicenseInstallationValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseExpiredValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseStartDateValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseNotFloatingValidator.class);
    }

}
