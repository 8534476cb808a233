/*
 * Starts the test server as a Dropwizard application directly from its constructor. The
 * constructor parses the command line, picks a configuration file and hands it to Dropwizard's
 * run, which calls initialize and then run with the parsed configuration. initialize wires Guice
 * through a Governator injector, the single-page frontend, websockets, multipart forms and JSON
 * settings. run then registers Jersey filters and authentication, starts licensing and Quartz
 * jobs, takes a machine-wide lock, applies Liquibase migrations and prepares the admin account. A
 * server lifecycle listener installs the security policy and security manager only after Jetty has
 * started. The fields carry state between these phases, and exit lifts the manager's exit block
 * before ending the process.
 */
package com.welvitro.ready.testserver;

import com.codahale.metrics.jdbi3.InstrumentedSqlLogger;
import com.eviware.soapui.impl.wsdl.submit.EnvironmentRequestFilter;
import com.eviware.soapui.impl.wsdl.submit.RequestTransportRegistry;
import com.eviware.soapui.impl.wsdl.submit.transports.http.HttpClientRequestTransport;
import com.eviware.soapui.impl.wsdl.support.http.ProxySettingsAndServerAuthenticator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.google.inject.Injector;
import com.google.inject.Stage;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.exception.LicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.analytics.AnalyticsFilter;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseFilter;
import com.welvitro.ready.testserver.license.LicenseUsageTokenRefresher;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.model.UserDAO;
import com.welvitro.ready.testserver.quartz.QuartzJobsScheduler;
import com.welvitro.ready.testserver.repository.ProjectRepositories;
import com.welvitro.ready.testserver.resource.AnalyticsResource;
import com.welvitro.ready.testserver.resource.WebSocketBroadcastServer;
import com.welvitro.ready.testserver.resource.WebSocketConfigurator;
import com.welvitro.ready.testserver.server.AdminUserCreator;
import com.welvitro.ready.testserver.server.BasicAuthAuthenticator;
import com.welvitro.ready.testserver.server.BasicAuthorizer;
import com.welvitro.ready.testserver.server.ProxyOverrideRequestFilter;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;
import com.welvitro.ready.testserver.server.ReadyApiTestServerSecurityPolicy;
import com.welvitro.ready.testserver.server.TokenAuthenticator;
import com.welvitro.ready.testserver.util.LicenseUtils;
import com.welvitro.readyapi.license.quartz.LicenseQuartzJobsScheduler;

import io.dropwizard.Application;
import io.dropwizard.auth.AuthDynamicFeature;
import io.dropwizard.auth.AuthFilter;
import io.dropwizard.auth.AuthValueFactoryProvider;
import io.dropwizard.auth.UnauthorizedHandler;
import io.dropwizard.auth.basic.BasicCredentialAuthFilter;
import io.dropwizard.auth.basic.BasicCredentials;
import io.dropwizard.auth.chained.ChainedAuthFilter;
import io.dropwizard.auth.oauth.OAuthCredentialAuthFilter;
import io.dropwizard.configuration.EnvironmentVariableSubstitutor;
import io.dropwizard.configuration.SubstitutingSourceProvider;
import io.dropwizard.db.DataSourceFactory;
import io.dropwizard.forms.MultiPartBundle;
import io.dropwizard.setup.Bootstrap;
import io.dropwizard.setup.Environment;
import io.dropwizard.websockets.WebsocketBundle;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Authenticator;
import java.net.URL;
import java.nio.channels.OverlappingFileLockException;
import java.security.CodeSource;
import java.security.Policy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import liquibase.Contexts;
import liquibase.LabelExpression;
import liquibase.Liquibase;
import liquibase.database.jvm.JdbcConnection;
import liquibase.exception.LiquibaseException;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.jdbi.v3.core.Jdbi;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.vyarus.dropwizard.guice.GuiceBundle;
import ru.vyarus.dropwizard.guice.injector.InjectorFactory;
import ru.vyarus.guicey.spa.SpaBundle;

@ReadyApiEventHandler
public class ReadyApiTestServerMain extends Application<TestServerConfiguration> {

    private static final Logger logger = LoggerFactory.getLogger(ReadyApiTestServerMain.class);

    /**
     * Default name that resolveConfigFile looks for in the data directory, then in /etc, and
     * finally in the working directory.
     */
    private static final String defaultConfigFileName = "readyapi-testengine.yaml";
    /**
     * Liquibase changelog, loaded from the classpath by runDatabaseMigrations.
     */
    private static final String changelogFileName = "db_changelog.xml";
    /**
     * Program name shown in the usage text printed for the help option or after a parse error.
     */
    public static final String HELP_COMMAND_NAME = "TestEngine";
    /**
     * Set by the lifecycle listener once the server has started and null before that, so exit
     * calls allowExit only when a manager is actually installed.
     */
    private ReadyApiTestServerSecurityManager securityManager;
    /**
     * Built in initialize; getInjector reads its injector, so injector lookups work only after the
     * bundle has created it.
     */
    private GuiceBundle guiceBundle;
    /**
     * Absolute path set in the constructor before Dropwizard runs, so initialize can hand it to
     * the Guice module and the lifecycle listener can hand it to the security policy and manager.
     */
    private String configFilePath;

    /**
     * Parsed arguments kept for run, which reads the admin reset and password options from them.
     */
    private CommandLine commandLine;

    /**
     * All of startup happens inside the constructor, so main only creates the object. Any
     * Throwable from parsing, config resolution or the Dropwizard run is printed to stderr and
     * ends the process with a failure status.
     */
    public ReadyApiTestServerMain(final String[] args) {
        logger.info("Starting TestEngine {}", ReadyApiTestServerModule.READY_API_SERVER_VERSION);

        // Disable test history management
        System.setProperty("test.history.disabled", "true");
        // Set as system properties before Dropwizard starts, so code running during startup
        // already sees them.
        System.setProperty("readyapi.dashboard.mode", "DISABLED");

        CommandLineUtils.setExitOnFailure(false);

        setSoapUiHomeIfMissing();

        try {
            parseCommandLine(args);

            // Must come after parseCommandLine, which fills commandLine; after a parse error or
            // the help option this line is never reached because exit has ended the process.
            File configFile = resolveConfigFile(commandLine);

            configFilePath = configFile.getAbsolutePath();
            // Called with the absolute path, so this step and Dropwizard below read the same file.
            TestServerConfiguration.replaceKeys(new File(configFilePath));

            // Dropwizard's command entry: the server command loads and validates this file, calls
            // initialize, runs the bundles and then run(configuration, environment) before
            // starting Jetty.
            run("server", configFilePath);
        } catch (Throwable e) {
            System.err.println("Failed to start ReadyAPI TestEngine. Reason: " + e);
            e.printStackTrace(System.err);
            exit(false);
        }
    }

    /**
     * A parse error prints usage and ends the process through exit(false), which gives a failure
     * status; the help option prints usage and ends it through exit(true), which gives status 0.
     */
    private void parseCommandLine(String[] args) {
        final Options options = CommandOptions.getOptions();
        final CommandLineParser parser = new DefaultParser();
        final HelpFormatter formatter = new HelpFormatter();
        try {
            commandLine = parser.parse(options, args);
        } catch (ParseException e) {
            System.out.println(e.getMessage());
            formatter.printHelp(HELP_COMMAND_NAME, options);

            exit(false);

        }
        if (commandLine.hasOption("help")) {
            formatter.printHelp(HELP_COMMAND_NAME, options);
            exit(true);
        }
    }

    // When launched from IntelliJ without soapui.home, point it at the source directory
    // so that the application can locate its configuration files.
    private void setSoapUiHomeIfMissing() {
        // A guess is made only when the property is unset, so an explicit value always wins.
        if (System.getProperty("soapui.home") == null) {
            try {
                if (isRunningInIntelliJ()) {
                    CodeSource codeSource = ReadyApiTestServerMain.class.getProtectionDomain().getCodeSource();
                    if (codeSource != null) {
                        URL location = codeSource.getLocation();
                        // Example: for a code source of /work/proj/target/classes/, the file name
                        // is classes and two parents up is /work/proj, so the candidate is
                        // /work/proj/src, which is used only if it exists.
                        File srcDir = new File(new File(location.getFile()).getParentFile().getParentFile(), "src");
                        if (srcDir.exists()) {
                            logger.warn(
                                    "System property 'soapui.home' is not set! Looks like you are launching from IntelliJ IDEA so using this directory instead: {}",
                                    srcDir);
                            System.setProperty("soapui.home", srcDir.getAbsolutePath());
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while guessing is only logged, and startup carries on without the
                // property.
                logger.error("Error trying to guess soapui.home", e);
            }
        }
    }

    private boolean isRunningInIntelliJ() {
        // defaultString turns a missing class path into an empty string, so the contains checks
        // never see null.
        String cmd = StringUtils
                .defaultString(System.getProperty("java.class.path"));

        if (cmd.contains("idea_rt.jar") || cmd.contains(".IntelliJIdea")) {
            return true;
        } else {
            // If the class path does not match, each JVM launch argument is checked for the same
            // jar, and finally the result depends on whether IDEA_INITIAL_DIRECTORY is set.
            List<String> inputArguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
            if (inputArguments != null) {
                for (String str : inputArguments) {
                    if (StringUtils.defaultString(str).contains("idea_rt.jar")) {
                        return true;
                    }
                }
            }
            return System.getenv("IDEA_INITIAL_DIRECTORY") != null;
        }
    }

    public static void main(String[] args) {
        new ReadyApiTestServerMain(args);
    }

    @Override
    protected void bootstrapLogging() {
        // don't call super method, we'll handle logging on our own
    }

    @Override
    public void initialize(Bootstrap<TestServerConfiguration> bootstrap) {

        // Records log4j2.xml as the logging config only if that file exists relative to the
        // working directory; run repeats this step with the file named in the configuration.
        configureLog4j("log4j2.xml");

        // The Governator factory builds the injector with the licensing bootstrap module.
        // Auto-config registers the classes found by scanning the package that holds
        // AnalyticsResource.
        guiceBundle = GuiceBundle.builder().injectorFactory(new GovernatorInjectorFactory())
                //  auto scan
                .enableAutoConfig(new String[]{AnalyticsResource.class.getPackage().getName()})
                .modules(new ReadyApiTestServerModule(configFilePath))
                // serve single page app
                .bundles(
                        SpaBundle.app("app", "/frontend", "/").build()
                )
                .build();
        bootstrap.addBundle(guiceBundle);
        // Non-strict substitution: ${VAR} placeholders in the YAML are replaced from the
        // environment, and an undefined variable is left as written instead of failing startup.
        bootstrap.setConfigurationSourceProvider(
                new SubstitutingSourceProvider(
                        bootstrap.getConfigurationSourceProvider(),
                        new EnvironmentVariableSubstitutor(false)
                )
        );
        bootstrap.addBundle(new WebsocketBundle(new WebSocketConfigurator(guiceBundle), new Class[]{WebSocketBroadcastServer.class}));
        bootstrap.addBundle(new MultiPartBundle());

        // Dates are written as text instead of epoch numbers, and properties whose value is null
        // are left out of JSON responses.
        bootstrap.getObjectMapper().disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .setSerializationInclusion(JsonInclude.Include.NON_NULL);
    }

    @Override
    public void run(TestServerConfiguration configuration, Environment environment) throws Exception {
        // Second pass of the log4j setting, now with the file named in the configuration; if that
        // file is missing, the value from initialize stays in place.
        configureLog4j(configuration.getLog4jConfigurationFile());

        new PluginInstaller().checkAndInstallMqttPlugin();

        // limit Jersey resources to /api path only for other resources to be served by SPA
        environment.jersey().setUrlPattern("/api/*");
        // added before the websocket upgrade filter, which the websocket bundle adds at start
        environment.servlets().addFilter("websocket-refusals", new WebSocketConfigurator.RefusalFilter())
                .addMappingForUrlPatterns(null, false, "/api/ws/*");

        // The license filter is built with LicenseUtils taken from the injector, which the Guice
        // bundle has already created when run is called. The analytics filter is registered by
        // class, so Jersey creates the instance itself.
        environment.jersey().register(new LicenseFilter(getInjector().getInstance(LicenseUtils.class)));
        environment.jersey().register(AnalyticsFilter.class);

        initLicensingAndQuartz();

        configureProxyAuthenticator();

        configureAuthentication(environment);

        // Called after Jetty has started, so all the startup work below, including the lock and
        // the migrations, runs before the security manager exists.
        environment.lifecycle().addServerLifecycleListener(server -> {
            // replace the init-phase policy once the server has started, then install the security manager
            Policy.setPolicy(null);
            // These collaborators are looked up from the injector at this point and passed to both
            // the policy and the manager; the manager keeps them so it can rebuild the policy
            // later.
            ProjectRepositories projectRepositories = getInjector().getInstance(ProjectRepositories.class);
            LicenseManagerServiceFactory licenseManagerServiceFactory = getInjector().getInstance(LicenseManagerServiceFactory.class);
            Policy.setPolicy(new ReadyApiTestServerSecurityPolicy(configuration, projectRepositories, licenseManagerServiceFactory, configFilePath));
            securityManager = new ReadyApiTestServerSecurityManager(configuration, projectRepositories, licenseManagerServiceFactory, configFilePath);
            System.setSecurityManager(securityManager);

            // Only logs an error for a time zone other than UTC; startup is not stopped.
            checkTimeZone();
        });

        // Taken before saveSettings, migrations and the admin reset, so a second instance exits
        // before writing anything. Exit is still permitted because the security manager is not
        // installed yet.
        acquireServerLock();

        saveSettings();

        registerProxyOverrideFilter();

        // The shared Jdbi gets a metrics-backed SQL logger, so statement timings are recorded in
        // Dropwizard's metric registry.
        Jdbi jdbi = getInjector().getInstance(Jdbi.class);
        InstrumentedSqlLogger instrumentedSqlLogger = new InstrumentedSqlLogger(environment.metrics());
        jdbi.setSqlLogger(instrumentedSqlLogger);

        // Migrations run before the user and audit storage are used below, so their tables match
        // the changelog; a failure ends startup through exit.
        runDatabaseMigrations(configuration);

        final UserStorageDBI userStorage = getInjector().getInstance(UserStorageDBI.class);

        // Admin reset inputs from the command line. The password is null when the option is
        // absent, and AdminUserCreator receives both values.
        boolean resetAdmin = commandLine.hasOption("resetAdminAccount");
        String newPwd =
                commandLine.hasOption("password") ? commandLine
                        .getOptionValue("password") : null;

        // The creator is given the user storage and the home directory.
        AdminUserCreator creator = new AdminUserCreator(userStorage, ReadyApiPaths.readyApiHomeDir());
        creator.maybeResetAdminUser(resetAdmin, newPwd);

        // Sends the start analytics action with the current user count, for example userCount=3.
        logServerStarted(userStorage.getUserCount());

        final AuditStorageDBI auditStorage = getInjector().getInstance(AuditStorageDBI.class);
        // The start audit event is recorded last, after migrations and the admin step have
        // succeeded.
        auditStorage.addEvent(AuditEvent.createServerStartEvent());
    }

    /**
     * Chains HTTP Basic and Bearer token authentication over the same user storage, then enables
     * role checks and injection of the authenticated user into resources.
     */
    private void configureAuthentication(Environment environment) {
        AuthFilter<BasicCredentials, UserDAO> basicAuthFilter = new BasicCredentialAuthFilter.Builder<UserDAO>()
                .setAuthenticator(new BasicAuthAuthenticator(getInjector().getInstance(UserStorageDBI.class)))
                .setAuthorizer(new BasicAuthorizer())
                .setRealm("testengine")
                .setUnauthorizedHandler(new UnauthorizedHandler() {
                    @Override
                    public Response buildResponse(String challengeScheme, String realm) {
                        // Throwing here replaces the default challenge response: the request fails
                        // with status 401, and the scheme and realm passed in are not put into the
                        // response.
                        throw new WebApplicationException("Credentials are required to access this resource.",
                                Response.Status.UNAUTHORIZED);
                    }
                }).buildAuthFilter();

        AuthFilter<String, UserDAO> tokenAuthFilter = new OAuthCredentialAuthFilter.Builder<UserDAO>()
                .setAuthenticator(new TokenAuthenticator(getInjector().getInstance(UserStorageDBI.class)))
                .setAuthorizer(new BasicAuthorizer())
                .setPrefix("Bearer")
                .setUnauthorizedHandler(new UnauthorizedHandler() {
                    @Override
                    public Response buildResponse(String challengeScheme, String realm) {
                        // Same 401 handling as the Basic filter above.
                        throw new WebApplicationException("Credentials are required to access this resource.",
                                Response.Status.UNAUTHORIZED);
                    }
                }).buildAuthFilter();

        // Order matters: the chained filter tries Basic first and falls back to the Bearer filter
        // when Basic does not authenticate. A request is rejected only when neither filter
        // succeeds.
        List<AuthFilter> authFilters = Arrays.asList(basicAuthFilter, tokenAuthFilter);

        environment.jersey().register(new AuthDynamicFeature(
                new ChainedAuthFilter(authFilters)));

        // Enables @RolesAllowed checks, which BasicAuthorizer decides for the authenticated
        // UserDAO. The binder lets resource methods receive that UserDAO as an @Auth parameter.
        environment.jersey().register(RolesAllowedDynamicFeature.class);
        environment.jersey().register(new AuthValueFactoryProvider.Binder<>(UserDAO.class));
    }


    //  get guice injector
    Injector getInjector() {
        // Use only once the bundle has created the injector, which is the case from run onward.
        return guiceBundle.getInjector();
    }

    protected void logServerStarted(int usersCount) {
        Analytics.trackAction(AnalyticsAction.START_READY_API_TEST_SERVER.getCategory(),
                AnalyticsAction.START_READY_API_TEST_SERVER.getActionName(),
                new String[]{"userCount", String.valueOf(usersCount)});
    }

    /**
     * Remote license initialization runs only when the current license is invalid and
     * checkForRemoteLicense() is true. The Quartz jobs are scheduled whether or not the license is
     * valid: the server's own three, then the licence-server client's expiry and token jobs.
     */
    protected void initLicensingAndQuartz() throws IOException, LicenseException, InvalidLicenseException {
        LicenseManagerServiceFactory licenseManagerServiceFactory = getInjector().getInstance(LicenseManagerServiceFactory.class);

        LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);

        if (!licenseManagerService.isLicenseValid()) {
            if (checkForRemoteLicense()) {
                licenseManagerService.initLicenseSupport(true, true);
            }
        }

        try {
            LicenseUtils licenseUtils = getInjector().getInstance(LicenseUtils.class);
            getInjector().getInstance(LicenseUsageTokenRefresher.class).createLicenseToken(licenseUtils.getLicenseInfo());
        } catch (LicenseException licenseException) {
            // ignored, the scheduled token update job tries again
        }

        QuartzJobsScheduler quartzJobsScheduler = getInjector().getInstance(QuartzJobsScheduler.class);

        quartzJobsScheduler.scheduleLicenseExpirationJob();
        quartzJobsScheduler.scheduleLicenseTokenUpdateJob();
        quartzJobsScheduler.scheduleDatabaseCleanupJob();

        // on the scheduler started above, whose Guice job factory builds these jobs too
        LicenseQuartzJobsScheduler licenseQuartzJobsScheduler = getInjector().getInstance(LicenseQuartzJobsScheduler.class);
        licenseQuartzJobsScheduler.scheduleLicenseExpirationJob();
        licenseQuartzJobsScheduler.scheduleLicenseTokenUpdateJob();
    }

    /**
     * Protected hook for subclasses; as written it always returns false, so initLicensingAndQuartz
     * never starts remote license support.
     */
    protected boolean checkForRemoteLicense() throws IOException, InvalidLicenseException {
        return false;
    }

    private void registerProxyOverrideFilter() {
        // Swaps the environment request filter on the http transport for the proxy override
        // filter. If that transport is missing, the error is logged and startup continues without
        // the override.
        try {
            ((HttpClientRequestTransport)RequestTransportRegistry.getTransport("http")).replaceRequestFilter(EnvironmentRequestFilter.class, new ProxyOverrideRequestFilter());
        } catch (RequestTransportRegistry.MissingTransportException e) {
            logger.error("Failed to setup proxy request filter", e);
        }
    }

    /**
     * Resolution order is the cfg option, then a lone positional argument, then the data
     * directory, then /etc, and finally the working directory. With two positional arguments
     * neither positional rule applies, so the defaults are searched. The last fallback is returned
     * even when it does not exist, which leaves the failure to the Dropwizard run.
     */
    private File resolveConfigFile(CommandLine commandLine) {
        if (commandLine.hasOption("cfg")) {
            return new File(commandLine.getOptionValue("cfg"));
        }

        // a single positional argument is taken as the configuration file
        if (commandLine.getArgList().size() == 1) {
            return new File(commandLine.getArgList().get(0));
        }

        File configYaml = ReadyApiPaths.relativeToReadyApiDataDir(defaultConfigFileName).toFile();

        if (configYaml.exists()) {
            return configYaml;
        }

        configYaml = new File("/etc", defaultConfigFileName);

        if (configYaml.exists()) {
            return configYaml;
        }

        return new File(defaultConfigFileName);
    }

    /**
     * Lifts the installed security manager's exit block first, because checkExit would otherwise
     * throw. Success maps to status 0 and failure to -1.
     */
    private void exit(boolean success) {
        if (securityManager != null) {
            securityManager.allowExit();
        }

        System.exit(success ? 0 : -1);
    }

    /**
     * A failure to save settings is printed and ignored, and startup continues.
     */
    private void saveSettings() {
        try {
            ApplicationEnvironment.getSoapUICore().saveSettings();
        } catch (Exception ex) {
            System.out.println("Failed to save settings file: " + ex.getMessage());
        }
    }

    /**
     * Any second instance asking for the same lock name fails here. Both failure branches end the
     * process with status 1 through System.exit directly.
     */
    private void acquireServerLock() {
        MachineResourceService resourceService = getInjector().getInstance(MachineResourceService.class);

        try {
            resourceService.tryAcquireLock("readyapi-server");

        } catch (OverlappingFileLockException alreadyLocked) {
            System.err.println("Another instance of ReadyAPI TestEngine is already running. Please stop it before starting a new one.");
            System.exit(1);
        } catch (Exception error) {
            System.err.println("Could not start application - lock cannot be acquired due to error: " + error);
            System.exit(1);
        }
    }

    private void runDatabaseMigrations(TestServerConfiguration configuration) {
        DataSourceFactory dataSourceFactory = configuration.getDataSourceFactory();
        // Opens a plain DriverManager connection with the configured URL and credentials, separate
        // from the pooled data source; try-with-resources closes it when the update ends or fails.
        try (Connection connection = DriverManager.getConnection(dataSourceFactory.getUrl(),
                dataSourceFactory.getUser(), dataSourceFactory.getPassword())) {
            Liquibase liquibase =
                    new Liquibase(changelogFileName, new ClassLoaderResourceAccessor(),
                            new JdbcConnection(connection));
            // Empty contexts and labels apply every pending changeset in the changelog; changesets
            // already recorded as applied are skipped.
            liquibase.update(new Contexts(), new LabelExpression());
        } catch (LiquibaseException | SQLException e) {
            logger.error("Failed to start. Error occurred while applying database changes.", e);
            exit(false);
        }
    }

    /**
     * Sets soapui.log4j.config only when the file exists; otherwise the property keeps any earlier
     * value.
     */
    private void configureLog4j(String log4jConfigurationFile) {
        File file = new File(log4jConfigurationFile);

        if (file.exists()) {
            System.setProperty("soapui.log4j.config", file.getPath());
        }
    }

    private void checkTimeZone() {
        String zoneId = TimeZone.getDefault().getID();
        // The zone ID is compared as a literal string, so an equivalent ID such as Etc/UTC or GMT
        // still triggers the error.
        if (!zoneId.equals("UTC")) {
            logger.error("*** Time zone should be set to UTC. Currently set to '{}'. ***", zoneId);
        }
    }

    private void configureProxyAuthenticator() {
        ProxySettingsAndServerAuthenticator authenticator = ProxySettingsAndServerAuthenticator.getInstance();
        authenticator.enableServerRequestor(false);
        // The shared authenticator becomes the JVM-wide default that java.net asks when a server
        // or proxy requests credentials.
        Authenticator.setDefault(authenticator);
    }

    /**
     * Inner class, so each instance belongs to a ReadyApiTestServerMain. It builds a Governator
     * LifecycleInjector from the licensing bootstrap module, every module the Guice bundle passes
     * in, and the requested Guice stage.
     */
    public class GovernatorInjectorFactory implements InjectorFactory {
        @Override
        public Injector createInjector(Stage stage, Iterable<? extends com.google.inject.Module> modules) {
            return LifecycleInjector.builder()
                    .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                    .withModules(modules)
                    .inStage(stage)
                    .build().createInjector();
        }
    }


}
