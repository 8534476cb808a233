package com.welvitro.ready.testserver.quartz;

import com.google.inject.Guice;
import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.TestEngineDatabase;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;
import com.welvitro.readyapi.license.events.LicenseExpirationMessage;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.quartz.LicenseExpirationJob;
import com.welvitro.readyapi.license.quartz.LicenseTokenUpdateJob;

import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.setup.Environment;

import java.io.File;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs on the TestEngine's scheduler: the licence-server client's, with no licence installed,
 * and the server's own database cleanup; its Guice job factory builds them all.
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

    @Test
    public void hourlyCleanupIsBuiltByTheServersInjectorAndKeepsTheNewestJobs() throws Exception {
        File home = Files.createTempDirectory("server-cleanup").toFile();
        System.setProperty("user.home", home.getPath());
        TestEngineDatabase.migrate(home);
        TestServerConfiguration configuration = new TestServerConfiguration();
        DataSourceFactory database = configuration.getDataSourceFactory();
        database.setDriverClass("org.h2.Driver");
        database.setUrl(TestEngineDatabase.dataSource(home).getUrl());
        database.setUser("sa");
        configuration.setMaxJobsToKeep(1);
        // the server's module in the injector that its start builds
        ReadyApiTestServerModule module = new ReadyApiTestServerModule(new File(home, "readyapi-testengine.yaml").getPath());
        module.setEnvironment(new Environment("test"));
        module.setConfiguration(configuration);
        Injector injector = LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(module, binder -> binder.bind(TestServerConfiguration.class).toInstance(configuration))
                .build().createInjector();
        ExecutionsStorageDBI executions = injector.getInstance(ExecutionsStorageDBI.class);
        long userId = injector.getInstance(UserStorageDBI.class).saveUser("anna", "secret1", false);
        for (String job : List.of("old", "new")) {
            executions.saveExecution(job, "FINISHED", userId, new TestJobReport());
            Thread.sleep(20);
        }

        injector.getInstance(QuartzJobsScheduler.class).scheduleDatabaseCleanupJob();
        StdSchedulerFactory.getDefaultScheduler().triggerJob(JobKey.jobKey("DbCleanupJob", "TestEngine"));
        for (int i = 0; i < 300 && executions.getExecution("old") != null; i++) {
            Thread.sleep(100);
        }
        assertNull(executions.getExecution("old"));
        assertNotNull(executions.getExecution("new"));
    }
}
