/*
 * Command-line entry point of the test server. It parses options with Commons CLI and runs at most
 * one admin action, such as usage help, user management, license handling or certificate import,
 * then exits with that action's result. With no admin option it resolves a properties file and
 * starts the server. Startup builds a Governator injector, constructs GuiceResourceProvider,
 * checks the license, takes a machine-wide lock and runs DefaultReadyApiTestServer. A
 * ParseException prints usage, and any other Throwable is reported; both exit with status -1.
 */
package com.welvitro.ready.testserver;

import com.google.inject.AbstractModule;
import com.google.inject.Injector;
import com.netflix.governator.guice.LifecycleInjector;
import com.welvitro.analytics.Analytics;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.core.utils.MachineResourceService;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.exception.InvalidLicenseException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.util.CommandLineUtils;
import com.welvitro.ready.testserver.analytics.AnalyticsAction;
import com.welvitro.ready.testserver.license.LicenseHandler;
import com.welvitro.ready.testserver.license.ReadyAPITestServerLicenseInitializerModule;
import com.welvitro.ready.testserver.server.DefaultReadyApiTestServer;
import com.welvitro.ready.testserver.server.ReadyApiTestServer;
import com.welvitro.ready.testserver.server.ReadyApiTestServerAnalyticsModule;
import com.welvitro.ready.testserver.server.ReadyApiTestServerModule;
import com.welvitro.ready.testserver.server.ReadyApiTestServerProperties;

import java.io.File;
import java.io.IOException;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

public class ReadyApiTestServerMain {

    public static final String CONFIG_FILE_NAME = "ready-api-testserver.properties";
    /**
     * Looked up first in the working directory, then in the data directory.
     */
    private static final String USERS_FILE_NAME = "ready-api-testserver-users.txt";
    static final String RESTART_REQUIRED_MESSAGE = "If the server is running, you need to restart it for the change to take effect.";

    /**
     * Shared with Users and used for password prompts.
     */
    private TestServerConsole console = new TestServerConsole();

    /**
     * Stays null until a config file is found, so exit() checks for null before using it.
     */
    private ReadyApiTestServerSecurityManager securityManager;
    private final Users users;

    /**
     * All the work happens in the constructor.
     */
    public static void main(String[] args) throws IOException, InvalidLicenseException {
        new ReadyApiTestServerMain(args);
    }

    public ReadyApiTestServerMain(String[] args) throws IOException, InvalidLicenseException {
        // Users are loaded before the options are parsed, so every admin action can use them,
        // including -h.
        users = initUsers();
        Options options = TestServerOptions.createOptions();
        CommandLineParser parser = new DefaultParser();
        try {
            CommandLine commandLine = parser.parse(options, args);
            // Rejects a second positional argument before any option is acted on.
            validateArguments(commandLine);

            // The options are tested in this order and the first match wins. For example, passing
            // both -a and -d only adds the user. Each branch ends in System.exit, so the server
            // startup below is reached only when no admin option was given.
            if (commandLine.hasOption("h")) {
                printUsage(options);
                exit(true);
            } else if (commandLine.hasOption("a")) {
                // The boolean returned by each action becomes the exit status: true gives 0 and
                // false gives -1.
                exit(users.addUser(commandLine.getOptionValue("a"), true));
            } else if (commandLine.hasOption("d")) {
                exit(users.deleteUser(commandLine.getOptionValue("d")));
            } else if (commandLine.hasOption("u")) {
                exit(users.listUsers());
            } else if (commandLine.hasOption("l")) {
                exit(new LicenseHandler().showLicenseInfo());
            } else if (commandLine.hasOption("e")) {
                exit(users.changePassword(commandLine.getOptionValue("e")));
            } else if (commandLine.hasOption("c")) {
                exit(importCertificate(commandLine.getOptionValue("c")));
            } else if (commandLine.hasOption("i")) {
                exit(new LicenseHandler().installLicense(commandLine.getOptionValue("i")));
            } else if (commandLine.hasOption("x")) {
                exit(new LicenseHandler().deactivateLicense());
            }

            File configFile = resolveConfigFile(commandLine);
            startServerWithConfig(configFile, options);
        } catch (ParseException e) {
            System.err.println("Failed to parse options and arguments. Reason: " + e.getMessage());
            printUsage(options);
            exit(false);
        } catch (Throwable t) {
            System.err.println("Failed to start Ready! API TestServer. Reason: " + t);
            exit(false);
        }
    }

    /**
     * A users file in the working directory takes precedence. Otherwise the data directory path is
     * used even if that file does not exist yet.
     */
    protected Users initUsers() {
        File usersFile = new File(USERS_FILE_NAME);
        if (!usersFile.exists()) {
            usersFile = ReadyApiPaths.relativeToReadyApiDataDir(USERS_FILE_NAME).toFile();
        }
        System.out.println("Initializing users from " + usersFile.getAbsolutePath());
        return new Users(usersFile, console);
    }

    /**
     * Zero or one positional arguments are allowed; more than one is a parse error.
     */
    private void validateArguments(CommandLine commandLine) throws ParseException {
        if (commandLine.getArgList().size() > 1) {
            throw new ParseException("The only allowed argument is the path to the config file. Arguments provided: " + commandLine.getArgList());
        }
    }

    /**
     * Lookup order is the explicit argument, then the data directory, then /etc, then the working
     * directory. The last path is returned without checking, and startServerWithConfig reports it
     * if it is missing.
     */
    private File resolveConfigFile(CommandLine commandLine) throws ParseException {
        if (commandLine.getArgList().size() == 1) {
            return new File(commandLine.getArgs()[0]);
        }

        File dataPropertiesFile = ReadyApiPaths.relativeToReadyApiDataDir(CONFIG_FILE_NAME).toFile();
        if (dataPropertiesFile.exists()) {
            return dataPropertiesFile;
        }
        File etcPropertiesFile = new File("/etc", CONFIG_FILE_NAME);
        if (etcPropertiesFile.exists()) {
            return etcPropertiesFile;
        }
        return new File(CONFIG_FILE_NAME);
    }

    /**
     * allowExit runs first because the custom security manager's checkExit throws
     * AccessControlException until exit is allowed. Status -1 appears as 255 on Unix-like systems.
     */
    private void exit(boolean success) {
        if (securityManager != null) {
            securityManager.allowExit();
        }
        System.exit(success ? 0 : -1);
    }

    /**
     * The security manager is created only on this path, just before the server starts.
     */
    private void startServerWithConfig(File configFile, Options options) throws IOException, InvalidLicenseException {
        if (configFile.exists()) {
            System.out.println(String.format("Using property file %s", configFile.getAbsolutePath()));
            ReadyApiTestServerProperties properties = new ReadyApiTestServerProperties(configFile);
            securityManager = new ReadyApiTestServerSecurityManager();
            initializeAndStartServer(properties);
        } else {
            System.err.println(String.format("Config file '%s' not found.", configFile));
            printUsage(options);
            exit(false);
        }
    }

    /**
     * Builds its own injector with the core and analytics modules, separate from the server
     * injector. It initializes license support before tracking the action and importing. The
     * certificate password is read from the console, and the import result becomes the return
     * value.
     */
    private boolean importCertificate(String certificatePath) throws IOException, InvalidLicenseException {
        Injector injector = buildInjector(new ReadyApiCoreModule(), new ReadyApiTestServerAnalyticsModule(new Properties()));
        LicenseManagerServiceFactory serviceFactory = injector.getInstance(LicenseManagerServiceFactory.class);
        serviceFactory.getLicenseManagerServiceForModule(LicensedModule.SoapUIPro).initLicenseSupport(true, true);
        Analytics.trackAction(AnalyticsAction.IMPORT_CERTIFICATE.getCategory(), AnalyticsAction.IMPORT_CERTIFICATE.getActionName());

        if (CertificateImport.importCertificate(certificatePath, console.readPasswordFromConsole("Enter certificate password: "))) {
            System.out.println("The certificate has been imported and will be used by the server.");
            System.out.println(RESTART_REQUIRED_MESSAGE);
            return true;
        } else {
            System.err.println("Certificate could not be imported!");
            return false;
        }
    }

    /**
     * Every injector gets the license initializer as a bootstrap module, ahead of the modules
     * passed in.
     */
    private Injector buildInjector(AbstractModule... modules) {
        return LifecycleInjector.builder()
                .withBootstrapModule(new ReadyAPITestServerLicenseInitializerModule())
                .withModules(modules)
                .build()
                .createInjector();
    }

    /**
     * Order: make sure at least one user exists, build the injector and check the license, take
     * the instance lock, then start. A startServer result of false exits with status -1.
     */
    protected void initializeAndStartServer(ReadyApiTestServerProperties properties) throws IOException, InvalidLicenseException {
        users.addUserIfNoneDefined();

        Injector injector = createServerInjector(properties);
        acquireInstanceLock(injector);

        ReadyApiTestServer testServer = new DefaultReadyApiTestServer(users, properties, securityManager);
        // The start is tracked before startServer reports whether it succeeded.
        logServerStarted(String.valueOf(users.getUserCount()));
        if (!testServer.startServer()) {
            exit(false);
        }
    }

    protected void logServerStarted(String userCount) {
        Analytics.trackAction(AnalyticsAction.START_READY_API_TEST_SERVER.getCategory(),
                AnalyticsAction.START_READY_API_TEST_SERVER.getActionName(),
                "userCount", userCount);
    }

    /**
     * GuiceResourceProvider must be constructed before getLicenseManagerServiceFactory, because
     * that static method reads the provider instance. The remote license step runs only when the
     * local license is invalid and checkForRemoteLicense returns true.
     */
    private Injector createServerInjector(Properties properties) throws IOException, InvalidLicenseException {
        Injector injector = buildInjector(new ReadyApiTestServerModule(properties));
        new GuiceResourceProvider(injector, properties);

        LicenseManagerServiceFactory managerServiceFactory = GuiceResourceProvider.getLicenseManagerServiceFactory();
        LicenseManagerService licenseManagerService = managerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.ReadyAPIServer);
        if (!licenseManagerService.isLicenseValid() && checkForRemoteLicense(injector)) {
            licenseManagerService.initLicenseSupport(true, true);
        }
        // Re-checks validity because the remote initialization above may have changed it.
        if (!licenseManagerService.isLicenseValid()) {
            CommandLineUtils.checkLicenseForModule(managerServiceFactory, LicensedModule.ReadyAPIServer);
        }

        return injector;
    }

    /**
     * The base implementation returns false, so the remote license step is skipped unless a
     * subclass overrides this.
     */
    protected boolean checkForRemoteLicense(Injector injector) throws IOException, InvalidLicenseException {
        return false;
    }

    /**
     * Returns as soon as the lock is taken. On failure it prints a message and calls
     * System.exit(1) directly, giving status 1 rather than the -1 used by exit().
     */
    private void acquireInstanceLock(Injector injector) {
        MachineResourceService machineResourceService = injector.getInstance(MachineResourceService.class);
        try {
            machineResourceService.tryAcquireLock("readyapi-server");
            return;
        } catch (OverlappingFileLockException e) {
            System.err.println("Another instance of Ready! API TestServer is already running. Please stop it before starting a new one.");
        } catch (Exception e) {
            System.err.println("Could not start application - lock cannot be acquired due to error: " + e);
        }
        System.exit(1);
    }

    private static void printUsage(Options options) {
        // The script suffix depends on whether os.name contains "win": "Windows 10" gives .bat,
        // "Linux" gives .sh.
        boolean windows = System.getProperty("os.name").toLowerCase(Locale.ENGLISH).contains("win");
        String executableName = "ready-api-testserver" + (windows ? ".bat" : ".sh");
        new HelpFormatter().printHelp(executableName + " [options] [<path_to_properties_file>]", options);
    }
}
