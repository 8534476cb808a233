/*
 * Adds the license-related Guice bindings for the non-headless setup on top of the headless
 * license module. The constructor hands the ReadyAPI licensed modules and the product-info class
 * to the parent. configureModule lets the parent configure first and then adds the view factory,
 * the missing-license action, the message handlers, the reminder and the renewal check service.
 */
package com.welvitro.ready.license;

import com.google.inject.Binder;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.spi.InjectionListener;
import com.google.inject.spi.TypeEncounter;
import com.google.inject.spi.TypeListener;
import com.welvitro.analytics.api.ProductInfo;
import com.welvitro.ready.RenewalCheckService;
import com.welvitro.ready.core.ScannableReadyApiModule;
import com.welvitro.ready.license.action.EnterMissingLicenseAction;
import com.welvitro.ready.license.analytics.ReadyApiProductInfo;
import com.welvitro.ready.license.events.LicenseActivationMessageHandler;
import com.welvitro.ready.license.events.LicenseMessageHandler;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.ui.LicenseViewFactory;

import static com.google.inject.matcher.Matchers.only;

public class LicenseInitializerModule extends HeadlessLicenseInitializerModule implements
        ScannableReadyApiModule {

    public LicenseInitializerModule() {
        // The raw Class cast sidesteps the compile-time generic check on the product-info class.
        super(LicensedModule.getReadyApiLicensedModules(), (Class<? extends ProductInfo>) (Class) ReadyApiProductInfo.class);
    }

    public String getName() {
        return "License Module";
    }

    @Override
    protected void configureModule(Binder binder, boolean headless) {
        // Passes false whatever headless value arrives, so the parent always configures the
        // non-headless variant.
        super.configureModule(binder, false);
        binder.install(new FactoryModuleBuilder().build(LicenseViewFactory.class));

        final EnterMissingLicenseAction enterMissingLicenseAction = new EnterMissingLicenseAction();
        // Binding to a ready-made instance means every request for the action returns this same
        // object.
        binder.bind(EnterMissingLicenseAction.class).toInstance(enterMissingLicenseAction);

        binder.bind(LicenseMessageHandler.class).asEagerSingleton();
        binder.bind(LicenseReminder.class).asEagerSingleton();
        // Unlike the eager bindings around it, this singleton is created on first request unless
        // the injector runs in production stage.
        binder.bind(LicenseActivationMessageHandler.class).in(Scopes.SINGLETON);

        binder.bind(RenewalCheckService.class).asEagerSingleton();
        // Plain Guice ignores @PostConstruct, so the start is called once the service is made.
        binder.bindListener(only(TypeLiteral.get(RenewalCheckService.class)), new TypeListener() {
            @Override
            public <I> void hear(TypeLiteral<I> type, TypeEncounter<I> encounter) {
                // The only matcher selects exactly the RenewalCheckService type, and the listener
                // fires after Guice finishes injecting the instance, so start runs on a fully
                // injected service.
                encounter.register((InjectionListener<I>) service -> ((RenewalCheckService) service).start());
            }
        });
    }
}
