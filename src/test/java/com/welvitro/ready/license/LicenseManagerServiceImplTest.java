package com.welvitro.ready.license;

import com.google.inject.Guice;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.headless.HeadlessLicenseInitializerModule;
import com.welvitro.ready.license.protection.LicensedModule;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LicenseManagerServiceImplTest {
    @Test
    public void theExpiryReminderIsShownOnce() {
        LicenseManagerService service = Guice.createInjector(new HeadlessLicenseInitializerModule(LicensedModule.ServiceV))
                .getInstance(LicenseManagerServiceFactory.class).getLicenseManagerServiceForModule(LicensedModule.ServiceV);
        assertFalse(service.isExpireInNumberOfDaysPopupShown());
        service.rememberThatExpirePopupIsShown();
        assertTrue(service.isExpireInNumberOfDaysPopupShown());
    }
}
