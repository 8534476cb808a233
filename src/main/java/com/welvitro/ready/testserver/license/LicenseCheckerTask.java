/*
 * As soon as injection constructs it, starts a background Timer that repeatedly asks the license
 * service for LicensedModule.TestEngine to run its runtime expiration check.
 */
package com.welvitro.ready.testserver.license;

import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class LicenseCheckerTask {
    /**
     * Delay before the first check in milliseconds: 10 * 60 * 1000 = 600000 ms, which is ten
     * minutes.
     */
    private static final int initialDelay = 10 * 60 * 1000;
    /**
     * Seconds between checks; it is multiplied by 1000 when scheduling, so after the first check
     * the next ones run every 10000 ms.
     */
    private static final int period = 10;

    @Inject
    public LicenseCheckerTask(final LicenseManagerServiceFactory licenseManagerServiceFactory) {
        scheduleLicenseCheck(licenseManagerServiceFactory);
    }

    private void scheduleLicenseCheck(final LicenseManagerServiceFactory factory) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The factory and the service it returns are both null-checked, so a missing
                // service only skips that run.
                if (factory != null) {
                    LicenseManagerService licenseManagerService = factory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);
                    if(licenseManagerService !=null){
                        licenseManagerService.runtimeExpiration();
                    }
                }
            }
        }, initialDelay, period * 1000);
    }
}
