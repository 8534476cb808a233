package com.welvitro.readyapi.license;

import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.quartz.LicenseJobFactory;
import com.welvitro.readyapi.license.quartz.LicenseQuartzJobsScheduler;
import com.welvitro.readyapi.license.quartz.LicenseTokenUpdateJob;
import com.welvitro.readyapi.license.slm.SlmLicenseState;
import com.welvitro.readyapi.license.token.LicenseUsageTokenRefresher;
import com.welvitro.readyapi.license.util.LicenseUtils;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.quartz.CronTrigger;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * When the server's licence jobs run: the expiry warning and the licence token update.
 */
public class LicenseQuartzJobsTest {
    private static final String GROUP = "ReadyApiLicenseClient";

    private Date expiry;
    private LicenseUtils licenseUtils;

    @After
    public void stopScheduler() throws Exception {
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void expiryWarningRunsAtMidnightOverTheLastThirtyDaysAndTokenUpdateEveryMinute() throws Exception {
        expiry = Date.from(Instant.now().plus(40, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS));
        LicenseQuartzJobsScheduler jobs = scheduler();
        Instant scheduled = Instant.now();
        jobs.scheduleLicenseExpirationJob();
        jobs.scheduleLicenseTokenUpdateJob();

        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        CronTrigger warning = (CronTrigger) scheduler.getTrigger(TriggerKey.triggerKey("LicenseExpirationTrigger", GROUP));
        assertEquals(Date.from(expiry.toInstant().minus(30, ChronoUnit.DAYS)), warning.getStartTime());
        assertEquals(expiry, warning.getEndTime());
        assertEquals("0 0 0 ? * *", warning.getCronExpression());
        SimpleTrigger update = (SimpleTrigger) scheduler.getTrigger(TriggerKey.triggerKey("LicenseTokenUpdateTrigger", GROUP));
        assertEquals(60_000, update.getRepeatInterval());
        long firstRunIn = update.getStartTime().getTime() - scheduled.toEpochMilli();
        assertTrue(firstRunIn >= 59_000 && firstRunIn <= 61_000);

        expiry = null;
        new LicenseTokenUpdateJob(jobs, new LicenseUsageTokenRefresher(new SlmLicenseState()), licenseUtils).execute(null);
        assertNotNull("a licence that is missing for a moment keeps the update job", scheduler.getTrigger(TriggerKey.triggerKey("LicenseTokenUpdateTrigger", GROUP)));
        jobs.deleteLicenseTokenUpdateJob();
        assertNull(scheduler.getTrigger(TriggerKey.triggerKey("LicenseTokenUpdateTrigger", GROUP)));
    }

    @Test
    public void noJobsWithoutALicense() throws Exception {
        expiry = null;
        LicenseQuartzJobsScheduler jobs = scheduler();
        jobs.scheduleLicenseExpirationJob();
        jobs.scheduleLicenseTokenUpdateJob();
        assertTrue(StdSchedulerFactory.getDefaultScheduler().getJobGroupNames().isEmpty());
    }

    private LicenseQuartzJobsScheduler scheduler() {
        licenseUtils = new LicenseUtils(licenseStateManager(), new LicenseModuleConfiguration(LicensedModule.TestEngine));
        return new LicenseQuartzJobsScheduler(licenseUtils, new LicenseJobFactory(licenseUtils, new LicenseUsageTokenRefresher(new SlmLicenseState())));
    }

    /**
     * The licence of the server's module expires at the test's date; without a date it has none.
     */
    private LicenseStateManager licenseStateManager() {
        Supplier<LicenseManagerService> manager = () -> proxy(LicenseManagerService.class, "isLicenseValid", expiry != null,
                "getLicenseInfo", proxy(ModuleLicenseInfo.class, "getExpirationDate", expiry));
        return proxy(LicenseStateManager.class, "getForModule", manager);
    }

    private static <T> T proxy(Class<T> type, Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1] instanceof Supplier<?> supplier ? supplier.get() : answers[i + 1];
                }
            }
            return method.getReturnType() == boolean.class ? false : null;
        }));
    }
}
