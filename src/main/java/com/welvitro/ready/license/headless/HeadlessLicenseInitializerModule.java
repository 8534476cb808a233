/*
 * Sets up license bindings for headless runs, through either plain Guice or a Governator bootstrap
 * binder; both entry points share configureModule. It installs one LicenseModule per distinct
 * licensed module, pulling in the paired SoapUI module when needed. It optionally binds
 * ProductInfo, creates the service factory eagerly, and gathers four installation validators into
 * a Guice set.
 */
package com.welvitro.ready.license.headless;

import com.google.inject.AbstractModule;
import com.google.inject.Binder;
import com.google.inject.multibindings.Multibinder;
import com.netflix.governator.guice.BootstrapBinder;
import com.netflix.governator.guice.BootstrapModule;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseExpiredValidator;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.license.validation.LicenseNotFloatingValidator;
import com.welvitro.ready.license.validation.LicenseStartDateValidator;
import com.welvitro.ready.license.validation.TrialLicenseInstallationValidator;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Guice module for headless runs: one LicenseModule per licensed module, plus the set of
 * installation validators.
 */
public class HeadlessLicenseInitializerModule extends AbstractModule implements BootstrapModule {

    private LicensedModule[] licensedModules;
    /**
     * Stays null unless the two-argument constructor is used, in which case no ProductInfo binding
     * is made here.
     */
    private Class<? extends ProductInfo> productInfoClass;

    public HeadlessLicenseInitializerModule(LicensedModule... licensedModules) {
        this.licensedModules = licensedModules;
    }

    public HeadlessLicenseInitializerModule(LicensedModule[] licensedModules, Class<? extends ProductInfo> productInfoClass) {
        this(licensedModules);
        this.productInfoClass = productInfoClass;
    }

    @Override
    protected void configure() {
        configureModule(binder(), true);
    }

    /**
     * Bootstrap entry point: a BootstrapBinder is a Binder, so it gets the same bindings as
     * configure().
     */
    @Override
    public void configure(BootstrapBinder binder) {
        configureModule(binder, true);
    }

    protected void configureModule(Binder binder, boolean headless) {
        // A null array skips all LicenseModule installs, but the factory and validators are still
        // bound.
        if (licensedModules != null) {
            // LinkedHashSet drops duplicates and keeps the caller's order, so each module is
            // installed once.
            Set<LicensedModule> modules = new LinkedHashSet<>(Arrays.asList(licensedModules));
            // The factory joins the SoapUIPro and SoapUING services, so either needs both.
            if (modules.contains(LicensedModule.SoapUIPro) || modules.contains(LicensedModule.SoapUING)) {
                // Adding an element that is already present is a no-op, so {X, SoapUING} becomes
                // {X, SoapUING, SoapUIPro}.
                modules.addAll(Arrays.asList(LicensedModule.SoapUIPro, LicensedModule.SoapUING));
            }
            for (LicensedModule licensedModule : modules) {
                binder.install(new LicenseModule(licensedModule));
            }
        }
        if (productInfoClass != null) {
            binder.bind(ProductInfo.class).to(productInfoClass);
        }

        // Eager singleton: the factory is built when the injector is created, not on first use.
        binder.bind(LicenseManagerServiceFactory.class).asEagerSingleton();
        // Other modules may add to this same validator set, and Guice merges their contributions.
        Multibinder<LicenseInstallationValidator> licenseValidatorBinder = Multibinder.newSetBinder(binder, LicenseInstallationValidator.class);
        licenseValidatorBinder.addBinding().to(TrialLicenseInstallationValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseExpiredValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseStartDateValidator.class);
        licenseValidatorBinder.addBinding().to(LicenseNotFloatingValidator.class);
    }

}
