package com.welvitro.ready.testserver.license;

import com.google.inject.name.Names;
import com.netflix.governator.guice.BootstrapBinder;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.smartest.license.SoapUINGLicenseService;

/**
 * Headless license bootstrap limited to the TestEngine module.
 */
public class ReadyAPITestServerLicenseInitializerModule extends HeadlessLicenseInitializerModule {

    public ReadyAPITestServerLicenseInitializerModule() {
        super(new LicensedModule[]{LicensedModule.TestEngine});
    }

    @Override
    public void configure(BootstrapBinder binder) {
        // The parent bindings are applied first, and the SoapUIPro binding below is added on top
        // of them.
        super.configure(binder);

        // the SoapUIPro license service is replaced by a stub that always reports a valid license
        binder.bind(LicenseManagerService.class)
                .annotatedWith(Names.named(LicensedModule.SoapUIPro.name()))
                .to(SoapUINGLicenseService.class).asEagerSingleton();
    }

}
