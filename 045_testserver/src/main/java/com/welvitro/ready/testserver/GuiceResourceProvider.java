/*
 * Gives the rest of the server static access to services built by the Guice injector, to
 * configuration properties, to the list of readable file paths and to license state. The
 * constructor turns the comma-separated allowed.file.paths value into read FilePermissions and
 * stores itself as the shared instance. It then registers on the core event bus for
 * LicenseLostMessage and starts a repeating license expiration check. The static accessors that
 * reach the injector or the file permissions read that instance, so a provider must be constructed
 * before they are called.
 */
package com.welvitro.ready.testserver;

import com.google.inject.Injector;
import com.welvitro.ready.core.ReadyApiCoreModule;
import com.welvitro.ready.license.LicenseInfo;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.resource.TimestampsProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilePermission;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;

public class GuiceResourceProvider {

    /**
     * Read by getUserLimits through getCustomProperty as the concurrency limit.
     */
    public static final String MAX_CONCURRENT_REQUESTS_KEY = "max.concurrent.requests";

    /**
     * Read by getNonEmptyExecutionLogPath; a missing or empty value falls back to
     * DEFAULT_EXECUTION_LOG_DIR.
     */
    private static final String EXECUTION_LOG_DIR_KEY = "test.execution.log.dir";

    public static final String DEFAULT_EXECUTION_LOG_DIR = System.getProperty("user.home") + File.separator + ".readyapi"
            + File.separator + "testserverexecutionlogs/";

    /**
     * The first check runs after 5000 ms and then repeats every 10000 ms, because the period
     * passed is this value times two.
     */
    private static final int INITIAL_LICENSE_CHECK_DELAY_MS = 5000;

    @SuppressWarnings("FieldCanBeLocal")
    private static final int DEFAULT_RETRY_COUNT = 10;
    /**
     * Used when max.concurrent.requests is missing or not a plain integer.
     */
    private static final int DEFAULT_MAX_CONCURRENT_REQUESTS = 25;

    private final Injector injector;
    /**
     * Each constructor call overwrites this, so the static accessors read the provider built most
     * recently.
     */
    private static GuiceResourceProvider instance;
    private final Properties properties;
    private final List<FilePermission> allowedFilePermissions;
    /**
     * Set by handleLicenseEvent and never reset anywhere in this class.
     */
    private static boolean licenseLost = false;

    public GuiceResourceProvider(Injector injector, Properties properties) {
        this.injector = injector;
        this.properties = properties;
        String allowedFiles = properties.getProperty("allowed.file.paths", "");
        // An empty or missing property gives no entries, so isValidFilePath then rejects every
        // path.
        String[] allowedPaths = StringUtils.isEmpty(allowedFiles) ? new String[0] : allowedFiles.split(",");
        // Two permissions are added for each configured path, so the capacity is twice the path
        // count.
        allowedFilePermissions = new ArrayList<FilePermission>(allowedPaths.length * 2);
        for(String allowedPath : allowedPaths) {
            String pathToAdd = allowedPath.trim();
            allowedFilePermissions.add(new FilePermission(pathToAdd, "read"));
            // The "-" suffix is the FilePermission wildcard for every file below a directory,
            // recursively. For "/data" the entries are "/data" and "/data/-".
            allowedFilePermissions.add(new FilePermission(pathToAdd + File.separator + '-', "read"));
        }
        // The instance has to be set before the license check is scheduled, because the timer task
        // reaches the injector through this static field.
        instance = this;
        ReadyApiCoreModule.getEventBus().register(this);
        scheduleLicenseCheck();
    }

    private void scheduleLicenseCheck() {
        // The task runs on the Timer's own background thread and uses fixed-delay scheduling.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                getLicenseManagerServiceFactory()
                        .getLicenseManagerServiceForModule(LicensedModule.ReadyAPIServer)
                        .runtimeExpiration();
            }
        }, INITIAL_LICENSE_CHECK_DELAY_MS, INITIAL_LICENSE_CHECK_DELAY_MS * 2);
    }

    /**
     * MBassador calls this for each LicenseLostMessage published on the event bus registered in
     * the constructor.
     */
    @Handler
    public void handleLicenseEvent(LicenseLostMessage licenseLostMessage) {
        licenseLost = true;
    }

    /**
     * Reports the flag set by handleLicenseEvent.
     */
    public static boolean isLicenseExpired() {
        return licenseLost;
    }



    private static LicenseManagerService getLicenseManagerService(LicensedModule module) {
        return getLicenseManagerServiceFactory().getLicenseManagerServiceForModule(module);
    }

    static LicenseManagerServiceFactory getLicenseManagerServiceFactory() {
        return instance.injector.getInstance(LicenseManagerServiceFactory.class);
    }

    public static MessageExchangeReader getMessageExchangeReader() {
        return instance.injector.getInstance(MessageExchangeReader.class);
    }

    /**
     * With no license info both limits are 0. Otherwise the concurrency limit comes from the
     * properties (default 25) and the test case quota comes from the license.
     */
    public static UsageLimits getUserLimits() {
        LicenseInfo readyApiServerLicenseInfo = getLicenseManagerService(LicensedModule.ReadyAPIServer).getLicenseInfo();

        if (readyApiServerLicenseInfo != null) {
            int maxConcurrentRequests = getCustomProperty(MAX_CONCURRENT_REQUESTS_KEY, DEFAULT_MAX_CONCURRENT_REQUESTS);
            int testCaseExecutions = readyApiServerLicenseInfo.getDailyTestCaseExecutionsQuota();

            return new UsageLimits(maxConcurrentRequests, testCaseExecutions);
        } else {
            return new UsageLimits(0, 0);
        }
    }

    /**
     * Any failure gives the default: a missing key throws NullPointerException on toString, and a
     * non-numeric value throws NumberFormatException. For example, " 30" with a leading space does
     * not parse, so the result is 25 for the concurrency key.
     */
    public static int getCustomProperty(String propertyName, int defaultValue) {
        try {
            return Integer.parseInt(instance.properties.get(propertyName).toString());
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    /**
     * Properties.get returns an Object, so non-string values come back in their toString form. A
     * missing key returns defaultValue.
     */
    public static String getProperty(String propertyName, String defaultValue) {
        try {
            return instance.properties.get(propertyName).toString();
        } catch (Exception ignored) {
            return defaultValue;
        }
    }

    public static TimestampsProvider getTimestampsProvider() {
        return instance.injector.getInstance(TimestampsProvider.class);
    }

    /**
     * The first allowed permission that implies read access decides the result: true if the file
     * exists, otherwise MissingFileException. For example, "/data/a.xml" is covered by "/data/-".
     * A path that no entry covers returns false.
     */
    public static boolean isValidFilePath(String path) throws MissingFileException {
        if (StringUtils.isEmpty(path)) {
            return false;
        }

        FilePermission requestedPermission = new FilePermission(path, "read");
        for (FilePermission allowedFilePermission : instance.allowedFilePermissions) {
            if (allowedFilePermission.implies(requestedPermission)) {
                if (new File(path).exists()) {
                    return true;
                }
                throw new MissingFileException(path);
            }
        }

        return false;
    }

    public static String getNonEmptyExecutionLogPath() {
        String logDirValue = getProperty(EXECUTION_LOG_DIR_KEY, null);
        return StringUtils.isEmpty(logDirValue) ? GuiceResourceProvider.DEFAULT_EXECUTION_LOG_DIR : logDirValue;
    }

    /**
     * Creates the directory when it is absent, so callers receive an existing directory or an
     * exception.
     */
    public static File getExecutionLogDirectory() throws FileNotFoundException {
        File logDir = new File(getNonEmptyExecutionLogPath());
        // mkdirs also creates any missing parent such as .readyapi. If creation fails, this
        // throws FileNotFoundException.
        if (logDir.exists() || logDir.mkdirs()) {
            return logDir;
        } else {
            throw new FileNotFoundException("Couldn't create dir: " + logDir.getAbsolutePath());
        }
    }

}
