/*
 * Sandboxes the test server with a Java security Policy whose two permission sets are built once
 * in the constructor and never change. getPermissions gives Groovy shell code the narrow script
 * set. All other code gets one AlmostAllPermission, which grants every permission type except
 * socket and file permissions; those must be implied by a listed entry. Both sets share the
 * connect targets, which come from the configuration, a fixed activation host and the floating
 * license server. File rules come from the data folder, the configured allowed paths, the git
 * binary, the project file and the project repositories.
 */
package com.welvitro.ready.testserver.server;

import com.eviware.soapui.support.scripting.groovy.SoapUIGroovyScriptEngine;
import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.repository.GitBasedProjectRepository;
import com.welvitro.ready.testserver.repository.ProjectRepositories;
import com.welvitro.ready.testserver.repository.ProjectRepository;

import java.io.File;
import java.io.FilePermission;
import java.net.SocketPermission;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.PropertyPermission;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadyApiTestServerSecurityPolicy extends Policy {

    private static final String LIB_PROPERTY_KEY = "server.lib";
    private static final Logger logger = LoggerFactory.getLogger(ReadyApiTestServerSecurityPolicy.class);
    private static final String READ_WRITE_DELETE_ACTIONS = "read,write,delete";
    private static final String WRITE_DELETE_ACTIONS = "write,delete";
    private static final String READ_ACTIONS = "read";
    private static final String WRITE_ACTIONS = "write";
    private static final String ACCEPT_ACTIONS = "accept";
    private static final String CONNECT_ACTIONS = "connect";
    /**
     * A trailing "-" in a FilePermission covers every file below that folder, at any depth. This
     * entry is used in both sets.
     */
    private static final Permission TMP_DIR_PERMISSION =
            new FilePermission(System.getProperty("java.io.tmpdir") + File.separator + "-", READ_WRITE_DELETE_ACTIONS);
    /**
     * The baseline for script code. Apart from setContextClassLoader, it only grants reads of the
     * named system properties. Any other non-file, non-socket permission is denied to scripts.
     */
    private static final List<Permission> BASE_PERMISSIONS = Arrays.asList(
            TMP_DIR_PERMISSION,
            new RuntimePermission("setContextClassLoader"),
            new PropertyPermission("java.io.tmpdir", READ_ACTIONS),
            new PropertyPermission("soapui.bind.address", READ_ACTIONS),
            new PropertyPermission("soapui.https.protocols", READ_ACTIONS),
            new PropertyPermission("soapui.https.ciphers", READ_ACTIONS),
            new PropertyPermission("soapui.https.session.invalidate", READ_ACTIONS),
            new PropertyPermission("soapui.http.global.headers.cache", READ_ACTIONS),
            new PropertyPermission("soapui.http.global.headers.replace", READ_ACTIONS),
            new PropertyPermission("line.separator", READ_ACTIONS),
            new PropertyPermission("file.encoding", READ_ACTIONS),
            new PropertyPermission("soapui.request.encoding", READ_ACTIONS),
            new PropertyPermission("soapui.bodypart.encoding", READ_ACTIONS),
            new PropertyPermission("soapui.savewss", READ_ACTIONS),
            new PropertyPermission("soapui.mtom.strict", READ_ACTIONS),
            new PropertyPermission("soapui.sslcontext.algorithm", READ_ACTIONS),
            new PropertyPermission("soapui.loader.username", READ_ACTIONS),
            new PropertyPermission("soapui.loader.password", READ_ACTIONS),
            new PropertyPermission("soapui.properties", READ_ACTIONS),
            new PropertyPermission("soapui.properties.*", READ_ACTIONS),
            new PropertyPermission("soapui.enablenamedthreads", READ_ACTIONS),
            new PropertyPermission("soapui.send.zero.content.length", READ_ACTIONS)
    );
    /**
     * Used only in the default set. All files may be read, but writing and deleting are limited to
     * the logs, db, data and dashboard subtrees and a few single files. The entry for the data
     * folder's own path covers that path only, not its contents.
     */
    private static final List<Permission> DATA_DIR_PERMISSIONS = Arrays.asList(
            TMP_DIR_PERMISSION,
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("logs").resolve("-").toString(), WRITE_DELETE_ACTIONS),
            new FilePermission("<<ALL FILES>>", READ_ACTIONS),
            new FilePermission(ReadyApiPaths.readyApiDataDir().toString(), WRITE_ACTIONS),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("testengine.key").toString(), WRITE_DELETE_ACTIONS),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("testengine.dat").toString(), WRITE_DELETE_ACTIONS),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("db").resolve("-").toString(), READ_WRITE_DELETE_ACTIONS),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("data").resolve("-").toString(), READ_WRITE_DELETE_ACTIONS),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("dashboard").resolve("-").toString(), READ_WRITE_DELETE_ACTIONS),
            new FilePermission("client-config.wsdd", WRITE_ACTIONS)
    );
    /**
     * Both collections are ImmutablePermissionCollection instances, so they cannot be widened
     * after construction.
     */
    private final PermissionCollection defaultPermissions;
    private final PermissionCollection scriptPermissions;
    private final TestServerConfiguration configuration;
    private final ProjectRepositories projectRepositories;
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;
    /**
     * Read while the sets are built in the constructor, so it must be set before
     * allowedFilePermissions runs.
     */
    private String projectFilePath;
    /**
     * Restriction is on unless the groovy.allow.all property turns it off.
     */
    private boolean restrictGroovy = true;

    public ReadyApiTestServerSecurityPolicy(TestServerConfiguration configuration, ProjectRepositories projectRepositories,
                                            LicenseManagerServiceFactory licenseManagerServiceFactory, String projectFilePath) {
        this.configuration = configuration;
        this.projectRepositories = projectRepositories;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.projectFilePath = projectFilePath;
        // Built once and passed to both sets, so scripts and other code may connect to the same
        // hosts.
        List<Permission> connectPermissions = buildConnectPermissions(this.configuration);
        defaultPermissions = new ImmutablePermissionCollection(createAlmostAllPermissions(connectPermissions));
        scriptPermissions = new ImmutablePermissionCollection(buildScriptPermissions(connectPermissions));

        // setting this property to true lifts the restrictions on groovy scripts
        String property = System.getProperty("groovy.allow.all");
        // Only the text "true" (in any case) lifts the restriction; any other value parses as
        // false and keeps it. This flag is read per call in getPermissions, so it does not change
        // the built sets.
        if (property != null) {
            restrictGroovy = !Boolean.parseBoolean(property);
        }
    }

    /**
     * Every repository gets read, write and delete below its path. Git repositories also get
     * execute below the path and an entry for the path itself. For example, a git repository at
     * "/repos/a" gets "/repos/a/-" with execute, "/repos/a" itself, and a second "/repos/a/-"
     * entry.
     */
    private List<Permission> createAlmostAllPermissions(List<Permission> socketPermissions) {
        List<Permission> filePermissions = new ArrayList<>(DATA_DIR_PERMISSIONS);
        filePermissions.addAll(allowedFilePermissions());
        for (ProjectRepository repository : projectRepositories.getAllProjectRepositories()) {
            if (repository instanceof GitBasedProjectRepository) {
                addExecutePermission(filePermissions, repository.getRepoURL());
                // The "-" entries cover only the folder's contents, so this entry covers the
                // repository folder itself.
                filePermissions.add(new FilePermission(repository.getRepoURL(), READ_WRITE_DELETE_ACTIONS));
            }
            addReadWriteDeletePermission(filePermissions, repository.getRepoURL());
        }
        return Collections.singletonList(new AlmostAllPermission(socketPermissions, filePermissions));
    }

    /**
     * Shared by both sets, so scripts can also reach the allowed paths, run the git binary and use
     * the project file. An empty git path adds no entry.
     */
    private List<Permission> allowedFilePermissions() {

        List<Permission> list = new ArrayList<>();

        for (String s : configuration.getAllowedFilePaths()) {
            addReadWriteDeletePermission(list, s);
        }

        String gitPath = configuration.getGitPath();
        if (!gitPath.isEmpty()) {
            list.add(new FilePermission(gitPath, "read,execute"));
        }

        // The project file may be read and written but not deleted.
        list.add(new FilePermission(projectFilePath, "read,write"));
        return list;
    }

    private void addReadWriteDeletePermission(List<Permission> list, String s) {
        // Both '/' and the platform separator count as a trailing separator, so no second one is
        // added. For example "/data" becomes "/data/-" and "/data/" becomes "/data/-".
        String s1 = (s.endsWith("/") || s.endsWith(File.separator)) ? s : s + File.separator;
        list.add(new FilePermission(s1 + "-", READ_WRITE_DELETE_ACTIONS));
    }

    private void addExecutePermission(List<Permission> list, String s) {
        String s1 = (s.endsWith("/") || s.endsWith(File.separator)) ? s : s + File.separator;
        // Same trailing-separator handling as addReadWriteDeletePermission, with execute added to
        // the actions.
        list.add(new FilePermission(s1 + "-", READ_WRITE_DELETE_ACTIONS + ",execute"));
    }

    /**
     * The set has no data-folder or repository entries, so scripts can write only to the temp
     * folder, the allowed paths and the project file.
     */
    private List<Permission> buildScriptPermissions(List<Permission> connectPermissions) {
        List<Permission> permissions = new ArrayList<>(BASE_PERMISSIONS);
        permissions.addAll(libraryReadPermissions());
        permissions.addAll(connectPermissions);
        permissions.addAll(allowedFilePermissions());
        return permissions;
    }

    /**
     * Any target the SocketPermission constructor rejects is logged and skipped, so one bad
     * configured value does not stop the policy from being built.
     */
    private List<Permission> buildConnectPermissions(TestServerConfiguration configuration) {
        List<Permission> permissions = new ArrayList<>();
        for (String target : configuration.getAllowedConnectTargets()) {
            try {
                permissions.add(new SocketPermission(target, CONNECT_ACTIONS));
            } catch (Exception e) {
                logger.warn("Illegal host wildcard specification read from {} property: {} - ignored!",
                        "allowedConnectTargets", target);
            }
        }

        // This host is always allowed, whatever the configuration says.
        permissions.add(new SocketPermission("activation.vendor.example", CONNECT_ACTIONS));

        String floatingLicenseServerHost = getFloatingLicenseServerHost();
        if (Strings.isNotBlank(floatingLicenseServerHost)) {
            try {
                permissions.add(new SocketPermission(floatingLicenseServerHost, CONNECT_ACTIONS));
            } catch (IllegalArgumentException e) {
                // an invalid address is only logged so that it does not prevent the policy from being created
                logger.error("Unable to allow floating license server host", e);
            }
        }

        // this allows to run the test server locally
        permissions.add(new SocketPermission("localhost", ACCEPT_ACTIONS));
        permissions.add(new SocketPermission("127.0.0.1", ACCEPT_ACTIONS));
        permissions.add(new SocketPermission("0:0:0:0:0:0:0:1", ACCEPT_ACTIONS));

        // Accepts incoming connections from any host.
        permissions.add(new SocketPermission("*", ACCEPT_ACTIONS));
        return permissions;
    }

    /**
     * Returns null for a blank address, which the caller skips. Otherwise the text after the last
     * colon is cut off, so "lic.host:1099" becomes "lic.host".
     */
    private String getFloatingLicenseServerHost() {
        String allowedFloatingServer = licenseManagerServiceFactory
                .getLicenseManagerServiceForModule(LicensedModule.TestEngine).getFloatingLicenseServerAddress();
        if (StringUtils.isBlank(allowedFloatingServer)) {
            return null;
        }

        // remove port number
        int indexOfColon = allowedFloatingServer.lastIndexOf(':');
        if (indexOfColon!= -1) {
            allowedFloatingServer = allowedFloatingServer.substring(0, indexOfColon);
        }

        return allowedFloatingServer;
    }

    /**
     * A folder is added only if it exists when the policy is built. A missing folder is logged,
     * and it stays unreadable to scripts even if it is created later.
     */
    private List<Permission> libraryReadPermissions() {
        List<Permission> list = new ArrayList<>();
        // whole lib folder must be readable
        File libDir = getLibDirectory();
        if (libDir.exists()) {
            list.add(new FilePermission(libDir.getAbsolutePath() + File.separator + "-", READ_ACTIONS));
        } else {
            logger.warn("Lib directory not found at {}", libDir);
        }

        File extensionsDir = getExtensionsDirectory();
        if (extensionsDir.exists()) {
            list.add(new FilePermission(extensionsDir.getAbsolutePath() + File.separator + "-", READ_ACTIONS));
        } else {
            logger.warn("Extensions directory not found at {}", extensionsDir);
        }

        File scriptsDir = new File(ReadyApiPaths.readyApiHomeDir().toFile(), "scripts");
        if (scriptsDir.exists()) {
            list.add(new FilePermission(scriptsDir.getAbsolutePath() + File.separator + "-", READ_ACTIONS));
        } else {
            logger.warn("Scripts directory not found at {}", scriptsDir);
        }

        return list;
    }

    private File getLibDirectory() {
        String libPath = System.getProperty(LIB_PROPERTY_KEY);
        // The server.lib property wins. Otherwise the path is the "lib" folder next to the home
        // folder, that is, in the home folder's parent.
        return libPath == null ? new File(ReadyApiPaths.readyApiHomeDir().toFile().getParentFile(), "lib") : new File(libPath);
    }

    private File getExtensionsDirectory(){
        String extensions = System.getProperty("soapui.ext.libraries");
        // The soapui.ext.libraries property wins. Otherwise the path is the "ext" folder inside
        // the home folder.
        return extensions == null ? new File(ReadyApiPaths.readyApiHomeDir().toFile(), "ext")  : new File(extensions);
    }

    @Override
    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // The script set is used only when all three conditions hold. While
        // SoapUIGroovyScriptEngine.isCompiling() is true, Groovy shell code gets the default set
        // instead.
        if (restrictGroovy && isGroovyShellDomain(domain) && !SoapUIGroovyScriptEngine.isCompiling()) {
            return scriptPermissions;
        } else {
            return defaultPermissions;
        }
    }

    private boolean isGroovyShellDomain(ProtectionDomain domain) {
        // Groovy shell code is detected by its code source text. A domain with no code source
        // never counts.
        return domain.getCodeSource() != null && domain.getCodeSource().toString().contains("file:/groovy/shell");
    }

    /**
     * A fixed array taken from the list at construction. A permission is granted if any entry
     * implies it.
     */
    private static class ImmutablePermissionCollection extends PermissionCollection {
        private final Permission[] permissions;

        ImmutablePermissionCollection(List<Permission> list) {
            permissions = list.toArray(new Permission[0]);
        }

        @Override
        public void add(Permission permission) {
            // Throwing here keeps the policy's granted rights from growing at runtime.
            throw new UnsupportedOperationException("add() not supported");
        }

        @Override
        public boolean implies(Permission other) {
            for (Permission permission : permissions) {
                if (permission.implies(other)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Enumeration<Permission> elements() {
            return Collections.enumeration(Arrays.asList(permissions));
        }
    }

    /**
     * Decides by permission type: socket requests are checked against the connect and accept list,
     * file requests against the file list, and everything else is granted.
     */
    private static class AlmostAllPermission extends Permission {

        private List<Permission> socketPermissions;
        private List<Permission> filePermissions;

        AlmostAllPermission(List<Permission> socketPermissions, List<Permission> filePermissions) {
            super("<almost all permissions>");
            this.socketPermissions = Collections.unmodifiableList(socketPermissions);
            this.filePermissions = Collections.unmodifiableList(filePermissions);
        }

        @Override
        public boolean implies(Permission permission) {

            if (permission instanceof SocketPermission) {
                return hasImplyingPermission(permission, socketPermissions);
            } else if (permission instanceof FilePermission) {
                return hasImplyingPermission(permission, filePermissions);
            } else {
                // allow everything else
                return true;
            }
        }

        private boolean hasImplyingPermission(Permission other, List<Permission> permissions) {
            for (Permission permission : permissions) {
                if (permission.implies(other)) {
                    return true;
                }
            }
            // Logged at info level, and only for socket and file requests, since every other type
            // is granted.
            logger.info("Permission denied: {}", other);
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            AlmostAllPermission that = (AlmostAllPermission) o;
            // Only the socket list takes part in equality; hashCode follows the same rule so the
            // two stay consistent.
            return Objects.equals(socketPermissions, that.socketPermissions);
        }

        @Override
        public int hashCode() {
            return socketPermissions != null ? socketPermissions.hashCode() : 0;
        }

        @Override
        public String getActions() {
            return "<almost all actions>";
        }
    }
}
