/*
 * Gives the test server's static code access to objects held by one Guice injector, and checks
 * requested file paths against configured allowed roots. The constructor does its setup in order:
 * it builds the path permissions, installs a process-wide proxy authenticator, initializes project
 * repositories, subscribes to the event bus and starts a repeating license expiration check. It
 * publishes itself as the static instance only at the end, so every static accessor throws
 * NullPointerException if called before a provider has been constructed. A configuration update
 * event rebuilds the permission list, so later path checks use the new roots.
 */
package com.welvitro.ready.testserver;

import com.eviware.soapui.impl.wsdl.support.http.ProxySettingsAndServerAuthenticator;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.license.validation.LicenseInstallationValidator;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.dbi.UserStorageDBI;
import com.welvitro.ready.testserver.license.LicenseUsageTokenRefresher;
import com.welvitro.ready.testserver.log.MessageExchangeReader;
import com.welvitro.ready.testserver.repository.ProjectRepositories;
import com.welvitro.ready.testserver.resource.WebSocketBroadcastServer;
import com.welvitro.ready.testserver.resource.execution.StatsCollector;
import com.welvitro.ready.testserver.server.ConfigurationUpdatedMessage;

import java.io.File;
import java.io.FilePermission;
import java.net.Authenticator;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import net.engio.mbassy.listener.Handler;

import org.apache.commons.lang3.StringUtils;

public class GuiceResourceProvider {

    /**
     * Ten minutes (600000 ms) before the first license expiration check, which gives the
     * constructor time to set the static instance the task reads.
     */
    private static final int INITIAL_DELAY_MS = 600000;
    private static final int MAX_ATTEMPTS = 10;
    private final Injector injector;
    /**
     * Holds two read permissions per configured root; it is replaced whole on configuration
     * updates rather than changed in place.
     */
    private List<FilePermission> allowedPermissions;
    /**
     * The last provider constructed; the static accessors all read through it.
     */
    private static GuiceResourceProvider instance;
    private final TestServerConfiguration configuration;

    public GuiceResourceProvider(Injector injector, TestServerConfiguration configuration) {
        this.injector = injector;
        this.configuration = configuration;
        this.allowedPermissions = buildAllowedPermissions();
        configureProxyAuthenticator();
        initializeRepositories(injector, configuration);
        EventBus.getEventBus().register(this);
        scheduleLicenseExpirationCheck();
        // Assigned last, so the static accessors only see a provider whose setup has finished.
        instance = this;
    }

    public static StatsCollector getStatsCollector() {
        return instance.injector.getInstance(StatsCollector.class);
    }

    public static LicenseManagerServiceFactory getLicenseManagerServiceFactory() {
        return instance.injector.getInstance(LicenseManagerServiceFactory.class);
    }

    public static LicenseUsageTokenRefresher getLicenseUsageTokenRefresher() {
        return instance.injector.getInstance(LicenseUsageTokenRefresher.class);
    }

    public static MessageExchangeReader getMessageExchangeReader() {
        return instance.injector.getInstance(MessageExchangeReader.class);
    }

    public static WebSocketBroadcastServer getWebSocketBroadcastServer() {
        return instance.injector.getInstance(WebSocketBroadcastServer.class);
    }

    public static ExecutionsStorageDBI getExecutionsStorageDBI() {
        return instance.injector.getInstance(ExecutionsStorageDBI.class);
    }

    public static AuditStorageDBI getAuditStorageDBI() {
        return instance.injector.getInstance(AuditStorageDBI.class);
    }

    public static UserStorageDBI getUserStorageDBI() {
        return instance.injector.getInstance(UserStorageDBI.class);
    }

    public static UsageLimits getUserLimits() {
        return instance.injector.getInstance(UsageLimits.class);
    }

    public static ProjectRepositories getProjectRepositories() {
        return instance.injector.getInstance(ProjectRepositories.class);
    }

    public static Set<LicenseInstallationValidator> getLicenseInstallationValidators() {
        // The anonymous subclass keeps the generic type, so Guice can look up the whole bound set
        // of validators, not a raw Set.
        TypeLiteral<Set<LicenseInstallationValidator>> typeLiteral = new TypeLiteral<Set<LicenseInstallationValidator>>() {
        };
        return instance.injector.getInstance(Key.get(typeLiteral));
    }

    /**
     * Returns false for null or empty input. Otherwise it returns true only if some allowed
     * permission implies read access to the path and the file exists, e.g. with root "/data",
     * "/data/x/a.xml" is implied by "/data/-" and then checked on disk.
     */
    public static boolean isValidFilePath(String filePath) {
        if (StringUtils.isEmpty(filePath)) {
            return false;
        }
        final FilePermission requestedPath = new FilePermission(filePath, "read");
        for (FilePermission filePermission : instance.allowedPermissions) {
            if (filePermission.implies(requestedPath)) {
                // The first permission that matches decides the result; later entries are not
                // consulted.
                return new File(filePath).exists();
            }
        }

        return false;
    }

    private void initializeRepositories(Injector injector, TestServerConfiguration configuration) {
        injector.getInstance(ProjectRepositories.class).initializeProjectRepositories(configuration);
    }

    /**
     * Each root is trimmed and gives the root itself plus "root/-", the FilePermission form for
     * every file and directory below it at any depth.
     */
    private List<FilePermission> buildAllowedPermissions() {
        final List<String> pathsToCheck = configuration.getAllowedFilePaths();
        final List<FilePermission> filePermissions = new ArrayList<>(pathsToCheck.size() * 2);
        for (String s : pathsToCheck) {
            final String path = s.trim();
            filePermissions.add(new FilePermission(path, "read"));
            filePermissions.add(new FilePermission(path + File.separator + '-', "read"));
        }

        return filePermissions;
    }

    private void configureProxyAuthenticator() {
        final ProxySettingsAndServerAuthenticator serverAuthenticator = new ProxySettingsAndServerAuthenticator();
        serverAuthenticator.enableServerRequestor(false);
        // This replaces the JVM-wide default Authenticator, so it affects all java.net
        // authentication in the process.
        Authenticator.setDefault(serverAuthenticator);
    }

    private void scheduleLicenseExpirationCheck() {
        // The timer first runs after INITIAL_DELAY_MS and then every ten seconds, and it skips the
        // check if the factory or the TestEngine module service is null.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                LicenseManagerServiceFactory licenseManagerServiceFactory = getLicenseManagerServiceFactory();
                if (licenseManagerServiceFactory != null) {
                    LicenseManagerService licenseManagerServiceForModule = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);
                    if (licenseManagerServiceForModule != null) {
                        licenseManagerServiceForModule.runtimeExpiration();
                    }
                }
            }
        }, INITIAL_DELAY_MS, (10 * 1000));
    }

    /**
     * Runs through the event bus registration made in the constructor; swapping the whole list
     * means a path check already looping over the old list can finish on it.
     */
    @Handler
    private void onConfigurationUpdated(ConfigurationUpdatedMessage configurationUpdatedMessage) {
        this.allowedPermissions = buildAllowedPermissions();
    }
}
