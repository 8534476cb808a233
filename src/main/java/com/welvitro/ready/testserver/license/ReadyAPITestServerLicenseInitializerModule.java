package com.welvitro.ready.testserver.license;

import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;

/**
 * Headless license bootstrap of the TestEngine module, and of the SoapUIPro module that the
 * functional-test engine checks.
 */
public class ReadyAPITestServerLicenseInitializerModule extends HeadlessLicenseInitializerModule {

    public ReadyAPITestServerLicenseInitializerModule() {
        super(new LicensedModule[]{LicensedModule.TestEngine, LicensedModule.SoapUIPro});
    }

}
