package com.welvitro.ready.testserver.server;

import com.google.inject.Scopes;
import com.google.inject.name.Names;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseModule;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.GovernatorLifecycle;
import com.welvitro.ready.testserver.TestStepResultHandler;
import com.welvitro.ready.testserver.ValidFilePaths;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.health.TestServerHealthCheck;
import com.welvitro.ready.testserver.license.LicenseCheckerTask;
import com.welvitro.ready.testserver.license.LicenseLostHandler;
import com.welvitro.ready.testserver.log.HarMessageExchangeReader;
import com.welvitro.ready.testserver.log.HarMessageExchangeWriter;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.log.MessageExchangeWriter;
import com.welvitro.ready.testserver.quartz.GuiceJobFactory;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;

import io.dropwizard.jdbi3.JdbiFactory;

import java.util.List;

import org.glassfish.jersey.server.ServerProperties;
import org.jdbi.v3.core.Jdbi;

import ru.vyarus.dropwizard.guice.module.support.DropwizardAwareModule;

/**
 * The TestEngine's bindings: the configuration file path, the database, the message-exchange
 * log, the analytics, and the licence, lifecycle and event handlers that run for the whole life of
 * the server. The licence-server client keeps the TestEngine licence for the licence jobs.
 */
public class ReadyApiTestServerModule extends DropwizardAwareModule<TestServerConfiguration> {

    /**
     * The package manifest's Implementation-Version, or "UNKNOWN VERSION" outside a packaged jar.
     */
    public static final String READY_API_SERVER_VERSION = getVersion();

    private final String configFilePath;

    public ReadyApiTestServerModule(String configFilePath) {
        this.configFilePath = configFilePath;
    }

    @Override
    protected void configure() {
        install(new ReadyApiCoreModule());
        install(new ReadyApiTestServerAnalyticsModule());
        install(new LicenseModule() {
            @Override
            protected List<LicensedModule> licenseModuleList() {
                return List.of(LicensedModule.TestEngine);
            }
        });
        bind(LicenseModuleConfiguration.class).toInstance(new LicenseModuleConfiguration(LicensedModule.TestEngine));
        // The Jersey 1 client of other parts lists its providers in META-INF/services; Jersey 2
        // must not load them.
        environment().jersey().property(ServerProperties.METAINF_SERVICES_LOOKUP_DISABLE, true);
        bind(String.class).annotatedWith(Names.named("configFilePath")).toInstance(configFilePath);

        Jdbi jdbi = new JdbiFactory().build(environment(), configuration().getDataSourceFactory(), "database");
        bind(Jdbi.class).toInstance(jdbi);
        environment().healthChecks().register("testserver-health", new TestServerHealthCheck(jdbi));

        bind(MessageExchangeWriter.class).to(HarMessageExchangeWriter.class).in(Scopes.SINGLETON);
        bind(MessageExchangeReader.class).to(HarMessageExchangeReader.class).in(Scopes.SINGLETON);
        // bound here, so that the Quartz jobs are built by this injector, which holds the database bindings
        bind(GuiceJobFactory.class);

        GovernatorLifecycle governatorLifecycle = new GovernatorLifecycle();
        requestInjection(governatorLifecycle);
        environment().lifecycle().manage(governatorLifecycle);

        bind(ValidFilePaths.class).asEagerSingleton();
        bind(LicenseCheckerTask.class).asEagerSingleton();
        bind(LicenseLostHandler.class).asEagerSingleton();
        bind(TestStepResultHandler.class).asEagerSingleton();
    }

    private static String getVersion() {
        String implVersion = ReadyApiTestServerModule.class.getPackage().getImplementationVersion();
        return implVersion != null ? implVersion : "UNKNOWN VERSION";
    }
}
