package com.welvitro.ready.testserver.quartz;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.readyapi.license.events.LicenseExpirationMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.quartz.LicenseExpirationJob;
import com.welvitro.readyapi.license.quartz.LicenseTokenUpdateJob;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.junit.After;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The licence-server client's jobs on the TestEngine's scheduler with no licence installed: its
 * Guice job factory builds them, and the server's own jobs keep running after them.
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

    @After
    public void stop() throws Exception {
        EventBus.getEventBus().unregister(this);
        StdSchedulerFactory.getDefaultScheduler().shutdown();
    }

    @Test
    public void licenceJobsRunThroughTheServersJobFactoryAndFindNoLicence() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("server-licence-jobs").toString());
        // the licence bindings as the server module installs them; no licence is installed
        Injector injector = Guice.createInjector(new LicenseModule() {
            @Override
            protected List<LicensedModule> licenseModuleList() {
                return List.of(LicensedModule.TestEngine);
            }
        }, binder -> binder.bind(LicenseModuleConfiguration.class).toInstance(new LicenseModuleConfiguration(LicensedModule.TestEngine)));
        EventBus.getEventBus().register(this);

        // the server starts the scheduler with its job factory
        Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
        scheduler.setJobFactory(injector.getInstance(GuiceJobFactory.class));
        scheduler.start();

        // each licence job is built by the server's factory and reports the missing licence
        for (Class<? extends Job> job : List.of(LicenseExpirationJob.class, LicenseTokenUpdateJob.class)) {
            scheduler.addJob(JobBuilder.newJob(job).withIdentity(job.getSimpleName(), GROUP).storeDurably().build(), false);
            scheduler.triggerJob(JobKey.jobKey(job.getSimpleName(), GROUP));
            assertEquals("Missing License Details", messages.poll(30, TimeUnit.SECONDS));
        }

        scheduler.scheduleJob(JobBuilder.newJob(ServerJob.class).build(), TriggerBuilder.newTrigger().startNow().build());
        assertTrue("the server's job factory is still in place", serverJobRan.await(30, TimeUnit.SECONDS));
    }
}
