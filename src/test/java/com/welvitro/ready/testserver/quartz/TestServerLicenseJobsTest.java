package com.welvitro.ready.testserver.quartz;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseStateManager;
import com.welvitro.ready.license.LicenseType;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.slm.LicenseManagerService;
import com.welvitro.ready.license.slm.ModuleLicenseInfo;
import com.welvitro.readyapi.license.events.LicenseDetailsMessage;
import com.welvitro.readyapi.license.events.LicenseExpirationMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.quartz.LicenseQuartzJobsScheduler;

import java.lang.reflect.Proxy;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.junit.After;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The licence-server client's jobs on the TestEngine's scheduler: its Guice job factory builds
 * them, and the server's own jobs keep running after them. The licence server granted the server
 * no token, so the token update gives up.
 */
public class TestServerLicenseJobsTest {
    private static final String GROUP = "ReadyApiLicenseClient";
    private static final CountDownLatch serverJobRan = new CountDownLatch(1);

    private final BlockingQueue<Object> messages = new LinkedBlockingQueue<>();

    /** A job of the server's, which only the server's job factory builds. */
    public static class ServerJob implements Job {
        @Override
        public void execute(JobExecutionContext context) {
            serverJobRan.countDown();
        }
    }

    @Handler
    public void expiration(LicenseExpirationMessage message) {
        messages.add(message.getMessage());
    }

    @Handler
    public void details(LicenseDetailsMessage message) {
        messages.add(message);
    }

    @After
    public void stop() throws Exception {
        EventBus.getEventBus().unregister(this);
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void licenceJobsRunThroughTheServersJobFactory() throws Exception {
        Date expiry = Date.from(Instant.now().plus(10, ChronoUnit.DAYS));
        ModuleLicenseInfo info = proxy(ModuleLicenseInfo.class, "getExpirationDate", expiry, "getLicensedModule", LicensedModule.TestEngine,
                "getType", LicenseType.PROFESSIONAL, "getLicenseId", "TE-1");
        LicenseManagerService manager = proxy(LicenseManagerService.class, "isLicenseValid", true, "getLicenseInfo", info);
        Injector injector = Guice.createInjector(binder -> {
            binder.bind(LicenseStateManager.class).toInstance(proxy(LicenseStateManager.class, "getForModule", manager));
            binder.bind(LicenseModuleConfiguration.class).toInstance(new LicenseModuleConfiguration(LicensedModule.TestEngine));
        });
        EventBus.getEventBus().register(this);

        // the server starts the scheduler with its job factory, then schedules the licence jobs
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.setJobFactory(injector.getInstance(GuiceJobFactory.class));
        scheduler.start();
        LicenseQuartzJobsScheduler licenceJobs = injector.getInstance(LicenseQuartzJobsScheduler.class);
        licenceJobs.scheduleLicenseExpirationJob();
        licenceJobs.scheduleLicenseTokenUpdateJob();

        scheduler.triggerJob(JobKey.jobKey("LicenseExpirationJob", GROUP), new JobDataMap(Map.of("warningTriggerEndDate", expiry)));
        Object warning = messages.poll(30, TimeUnit.SECONDS);
        assertTrue(String.valueOf(warning), String.valueOf(warning).matches("License is expiring in (9|10|11) days\\."));

        scheduler.triggerJob(JobKey.jobKey("LicenseTokenUpdateJob", GROUP));
        assertTrue(messages.poll(30, TimeUnit.SECONDS) instanceof LicenseDetailsMessage);
        assertNull("the update job unscheduled itself", scheduler.getTrigger(TriggerKey.triggerKey("LicenseTokenUpdateTrigger", GROUP)));

        scheduler.scheduleJob(JobBuilder.newJob(ServerJob.class).build(), TriggerBuilder.newTrigger().startNow().build());
        assertTrue("the server's job factory is still in place", serverJobRan.await(30, TimeUnit.SECONDS));
    }

    private static <T> T proxy(Class<T> type, Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
            for (int i = 0; i < answers.length; i += 2) {
                if (answers[i].equals(method.getName())) {
                    return answers[i + 1];
                }
            }
            return method.getReturnType() == boolean.class ? false : null;
        }));
    }
}
