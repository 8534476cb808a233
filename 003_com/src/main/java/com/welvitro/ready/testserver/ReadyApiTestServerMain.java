package com.welvitro.ready.testserver;

import com.codahale.metrics.jdbi3.InstrumentedTimingCollector;
import com.eviware.soapui.impl.wsdl.submit.EnvironmentRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.analytics.AnalyticsFilter;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.health.TestServerHealthCheck;
import com.welvitro.ready.testserver.license.LicenseFilter;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.quartz.QuartzJobsScheduler;
import com.welvitro.ready.testserver.resource.AnalyticsResource;
import com.welvitro.ready.testserver.resource.AuditLogResource;
import com.welvitro.ready.testserver.resource.LicenseResource;
import com.welvitro.ready.testserver.resource.SettingsResource;
import com.welvitro.ready.testserver.resource.TestJobResource;
import com.welvitro.ready.testserver.resource.UserResource;
import com.welvitro.ready.testserver.resource.WebSocketBroadcastServer;
import com.welvitro.ready.testserver.resource.WebSocketConfigurator;
import com.welvitro.ready.testserver.server.BasicAuthAuthenticator;
import com.welvitro.ready.testserver.server.BasicAuthorizer;
import com.welvitro.ready.testserver.server.ProxyOverrideRequestFilter;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;
import com.welvitro.ready.testserver.server.ReadyApiTestServerSecurityPolicy;

import io.dropwizard.Application;
import io.dropwizard.auth.AuthDynamicFeature;
import io.dropwizard.auth.AuthValueFactoryProvider;
import io.dropwizard.auth.basic.BasicCredentialAuthFilter;
import io.dropwizard.configuration.EnvironmentVariableSubstitutor;
import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.forms.MultiPartBundle;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;
import io.dropwizard.websockets.WebsocketBundle;

import java.io.File;
import java.io.IOException;
import java.nio.channels.OverlappingFileLockException;
import java.security.Policy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.TimeZone;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.jdbi.v3.core.Jdbi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.vyarus.guicey.spa.SpaBundle;

@ReadyApiEventHandler
public class ReadyApiTestServerMain extends Application<TestServerConfiguration> {
    private static final Logger logger = LoggerFactory.getLogger(ReadyApiTestServerMain.class);
    private static final String defaultConfigFileName = "readyapi-testengine.yaml";
    private static final String changelogFileName = "db_changelog.xml";
    /**
     * Null until the server has started, which is why exitProcess checks for null before lifting
     * the exit block.
     */
    private ReadyApiTestServerSecurityManager securityManager;
    /**
     * Absolute path of the chosen config file, set in the constructor before run, so the settings
     * resource, the security policy and the security manager all receive the same path.
     */
    private String configFilePath;

    /**
     * All startup happens inside the constructor, and the instance is not kept.
     */
    public static void main(String[] args) {
        new ReadyApiTestServerMain(args);
    }

    /**
     * This empty override skips Dropwizard's bootstrap logging setup.
     */
    @Override
    protected void bootstrapLogging() {
    }

    public ReadyApiTestServerMain(String[] args) {
        logger.info("Starting TestEngine {}", ReadyApiTestServerModule.READY_API_SERVER_VERSION);
        CommandLineUtils.setExitOnFailure(false);
        checkJavaVersion();
        try {
            File configFile = resolveConfigFile(args);
            configFilePath = configFile.getAbsolutePath();
            // Called on the file before Dropwizard reads and parses it in run.
            TestServerConfiguration.replaceKeys(new File(configFilePath));
            // The "server" command makes Dropwizard parse the config file, call initialize and
            // then run, and start Jetty.
            run("server", configFilePath);
        } catch (Throwable e) {
            System.err.println("Failed to start ReadyAPI TestEngine. Reason: " + e);
            e.printStackTrace(System.err);
            exitProcess(false);
        }
    }

    private void checkJavaVersion() {
        String javaVersion = System.getProperty("java.version");
        // Only version strings that start with 1.8 pass, so values such as 11.0.2 or 17 end the
        // process.
        if (!javaVersion.startsWith("1.8")) {
            System.out.printf("You are running Java %s. ReadyAPI TestEngine only supports Java 8.%n" +
                    "Change JAVA_HOME environment variable to point to a Java 8 JRE path.%n", javaVersion);
            exitProcess(false);
        }
    }

    @Override
    public void initialize(Bootstrap<TestServerConfiguration> bootstrap) {
        // Wraps the config source so that ${VAR} references are replaced from environment
        // variables. With the non-strict flag, an undefined variable does not make parsing fail.
        bootstrap.setConfigurationSourceProvider(
                new SubstitutingSourceProvider(
                        bootstrap.getConfigurationSourceProvider(),
                        new EnvironmentVariableSubstitutor(false)
                )
        );
        bootstrap.addBundle(SpaBundle.app("app", "/frontend", "/").build());
        bootstrap.addBundle(new WebsocketBundle(new WebSocketConfigurator(), WebSocketBroadcastServer.class));
        bootstrap.addBundle(new MultiPartBundle());
        // Dates are written as ISO-8601 text instead of numeric timestamps, and null fields are
        // left out of JSON output.
        bootstrap.getObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    public void run(TestServerConfiguration configuration, Environment environment) throws Exception {
        environment.jersey().setUrlPattern("/api/*");

        // Runs first, so the log4j system property is set before the injector is built.
        configureLog4j(configuration.getLog4jConfigurationFile());
        // Building the injector also checks the license and schedules the Quartz jobs, all before
        // any resource is registered.
        Injector injector = initializeGuiceResourceProvider(configuration, environment, "");
        environment.jersey().register(new LicenseFilter());
        environment.jersey().register(new AnalyticsFilter());
        environment.jersey().register(new TestJobResource());
        environment.jersey().register(new UserResource());
        environment.jersey().register(new AnalyticsResource(configuration));
        environment.jersey().register(new AuditLogResource());
        environment.jersey().register(new LicenseResource());
        environment.jersey().register(new SettingsResource(configuration, configFilePath));
        environment.healthChecks().register("testserver-health", new TestServerHealthCheck());
        // Basic authentication in the testengine realm: BasicAuthAuthenticator checks the
        // credentials and BasicAuthorizer checks the roles. Missing or rejected credentials end in
        // a 401 thrown by the handler below.
        environment.jersey().register(new AuthDynamicFeature(
                new BasicCredentialAuthFilter.Builder<UserDAO>()
                        .setAuthenticator(new BasicAuthAuthenticator())
                        .setAuthorizer(new BasicAuthorizer())
                        .setUnauthorizedHandler((s, s1) -> {
                            throw new WebApplicationException("Credentials are required to access this resource.",
                                    Response.Status.UNAUTHORIZED);
                        })
                        .setRealm("testengine")
                        .buildAuthFilter()));
        // Turns on @RolesAllowed checks on resources, which use the authorizer above.
        environment.jersey().register(RolesAllowedDynamicFeature.class);
        // Lets resource methods receive the authenticated UserDAO through @Auth parameters.
        environment.jersey().register(new AuthValueFactoryProvider.Binder<>(UserDAO.class));
        // Runs only once Jetty has started, so the policy and security manager apply after every
        // other startup step in this method.
        environment.lifecycle().addServerLifecycleListener(server -> {
            // The policy is cleared before the new one is set, the same order the security manager
            // uses when it reloads.
            Policy.setPolicy(null);
            Policy.setPolicy(new ReadyApiTestServerSecurityPolicy(configuration, configFilePath));
            securityManager = new ReadyApiTestServerSecurityManager(configuration, configFilePath);
            // From here on, exit calls are rejected unless exitProcess lifts the block first.
            System.setSecurityManager(securityManager);
            // This only logs; a time zone other than UTC does not stop the server.
            checkTimeZoneIsUtc();
        });

        // Ends the process if another instance holds the lock, before the database is touched.
        acquireInstanceLock(injector);
        saveSoapUiSettings();
        configureProxyRequestFilter();
        // Records JDBI statement timings in Dropwizard's metric registry.
        injector.getInstance(Jdbi.class).setTimingCollector(new InstrumentedTimingCollector(environment.metrics()));
        // Migrations run before the user count and the audit insert below, since both of those use
        // the database.
        applyDatabaseChanges(configuration);
        // The user count, taken after any default admin is created, is sent as an analytics label.
        logServerStarted(countOrCreateAdminUser(injector));
        injector.getInstance(AuditStorageDBI.class).addEvent(AuditEvent.createServerStartEvent());
    }

    /**
     * Creates a default "admin" account only when no users exist, then reads the count again. For
     * an empty database the result is 1; otherwise the existing count is returned unchanged.
     */
    private int countOrCreateAdminUser(Injector injector) {
        UserStorageDBI userStorageDBI = injector.getInstance(UserStorageDBI.class);
        int userCount = userStorageDBI.getUserCount();
        if (userCount == 0) {
            userStorageDBI.saveUser("admin", "testengine", true);
            userCount = userStorageDBI.getUserCount();
        }
        return userCount;
    }

    protected void logServerStarted(int userCount) {
        Analytics.trackAction(AnalyticsAction.START_READY_API_TEST_SERVER.getCategory(), AnalyticsAction.START_READY_API_TEST_SERVER.getActionName(), "userCount", String.valueOf(userCount));
    }

    /**
     * Builds the Governator injector, then calls the static accessors of GuiceResourceProvider,
     * which run only after its constructor has received this injector. If the license is not
     * valid, remote license support starts only when checkForRemoteLicense returns true. Finally
     * it creates a license usage token and schedules the license-expiry, token-update and
     * database-cleanup jobs.
     */
    protected Injector initializeGuiceResourceProvider(TestServerConfiguration configuration, Environment environment,
                                                       String configFilePath) throws IOException, InvalidLicenseException {

        Injector injector = createInjector2(new ReadyApiTestServerModule(configuration, environment, configFilePath));

        new GuiceResourceProvider(injector, configuration);
        LicenseManagerService licenseManager = GuiceResourceProvider.getLicenseManagerServiceFactory().getLicenseManagerServiceForModule(LicensedModule.TestEngine);
        if (!licenseManager.isLicenseValid() && checkForRemoteLicense()) licenseManager.initLicenseSupport(true, true);
        GuiceResourceProvider.getLicenseUsageTokenRefresher().createLicenseToken();
        QuartzJobsScheduler.scheduleLicenseExpirationJob();
        QuartzJobsScheduler.scheduleLicenseTokenUpdateJob();
        QuartzJobsScheduler.scheduleDatabaseCleanupJob();

        return injector;
    }

    /**
     * Always false in this class. A subclass can override it so that initLicenseSupport runs when
     * no valid license exists.
     */
    protected boolean checkForRemoteLicense() throws IOException, InvalidLicenseException {
        return false;
    }

    /**
     * Swaps the environment request filter on the HTTP transport for the proxy override filter. If
     * no HTTP transport is registered, the error is logged and startup goes on.
     */
    private void configureProxyRequestFilter() {
        try {
            HttpClientRequestTransport httpRequestTransport = (HttpClientRequestTransport) RequestTransportRegistry.getTransport("http");
            httpRequestTransport.replaceRequestFilter(EnvironmentRequestFilter.class, new ProxyOverrideRequestFilter());
        } catch (RequestTransportRegistry.MissingTransportException e) {
            logger.error("Failed to setup proxy request filter", e);
        }
    }

    /**
     * Exactly one argument is taken as the config path and used even if the file does not exist.
     * Otherwise the default name is tried in the data directory, then in /etc, and last relative
     * to the working directory, which is returned whether or not it exists. For example, with no
     * arguments and only /etc/readyapi-testengine.yaml present, that file is chosen.
     */
    private File resolveConfigFile(String[] args) {
        if (args.length == 1) {
            return new File(args[0]);
        }

        File file = ReadyApiPaths.relativeToReadyApiDataDir(defaultConfigFileName).toFile();
        if (file.exists()) {
            return file;
        }

        file = new File("/etc", defaultConfigFileName);
        if (file.exists()) {
            return file;
        }

        return new File(defaultConfigFileName);
    }

    /**
     * allowExit must come first, because the installed security manager rejects System.exit
     * otherwise. A status of true maps to exit code 0 and false maps to -1.
     */
    private void exitProcess(boolean status) {
        if (securityManager != null) {
            securityManager.allowExit();
        }
        System.exit(status ? 0 : -1);
    }

    /**
     * The license initializer is passed as a Governator bootstrap module, which is processed
     * before the given modules.
     */
    private Injector createInjector2(AbstractModule... modules) {
        return LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(modules)
                .build()
                .createInjector();
    }

    /**
     * A failure here is only printed, and startup goes on.
     */
    private void saveSoapUiSettings() {
        try {
            ApplicationEnvironment.getSoapUICore().saveSettings();
        } catch (Exception e) {
            System.out.println("Failed to save settings file: " + e.getMessage());
        }
    }

    /**
     * Returns normally only when the lock is acquired. An overlapping lock or any other error
     * prints a message and exits with status 1.
     */
    private void acquireInstanceLock(Injector injector) {
        MachineResourceService machineResourceService = injector.getInstance(MachineResourceService.class);
        try {
            machineResourceService.tryAcquireLock("readyapi-server");
            return;
        } catch (OverlappingFileLockException e) {
            System.err.println("Another instance of ReadyAPI TestEngine is already running. Please stop it before starting a new one.");
        } catch (Exception e) {
            System.err.println("Could not start application - lock cannot be acquired due to error: " + e);
        }

        // Calls System.exit directly. This runs during run, before Jetty starts and the lifecycle
        // listener installs the security manager.
        System.exit(1);
    }

    /**
     * Opens its own JDBC connection from the data source URL and credentials, closed by
     * try-with-resources. It applies the classpath changelog with Liquibase without any context or
     * label filtering, and a Liquibase or SQL failure is logged and ends the process.
     */
    private void applyDatabaseChanges(TestServerConfiguration config) {
        DataSourceFactory dbFactory = config.getDataSourceFactory();
        try (Connection connection = DriverManager.getConnection(dbFactory.getUrl(), dbFactory.getUser(), dbFactory.getPassword())) {
            Liquibase liquibase = new Liquibase(changelogFileName, new ClassLoaderResourceAccessor(), new JdbcConnection(connection));

            liquibase.update(new Contexts(), new LabelExpression());
        } catch (LiquibaseException | SQLException e) {
            logger.error("Failed to start. Error occurred while applying database changes.", e);
            exitProcess(false);
        }
    }

    /**
     * Sets the log4j config property only when the file exists; a missing file leaves the property
     * unset.
     */
    private void configureLog4j(String log4jConfigurationFile) {
        File logConfFile = new File(log4jConfigurationFile);
        if (logConfFile.exists()) {
            System.setProperty("soapui.log4j.config", logConfFile.getPath());
        }
    }

    /**
     * Compares the default zone ID with "UTC" exactly, so an equal zone such as Etc/UTC or GMT is
     * still reported.
     */
    private void checkTimeZoneIsUtc() {
        String timeZone = TimeZone.getDefault().getID();
        if (!timeZone.equals("UTC")) {
            logger.error("*** Time zone should be set to UTC. Currently set to '{}'. ***", timeZone);
        }
    }
}
