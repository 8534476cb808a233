/*
 * Java security Policy that gives each protection domain one of two fixed permission sets. Domains
 * whose code source string contains "file:/groovy/shell" get shellPermissions: an explicit
 * allow-list of runtime and system-property rights, read access to lib and ext, socket rules and
 * configured file paths. Every other domain gets a single AlmostAllPermission. It grants
 * everything except socket and file access not covered by its own lists. Both sets are built once
 * in the constructor from the supplied properties and one shared socket list, and are wrapped so
 * they cannot be added to afterwards.
 */
package com.welvitro.ready.testserver.server;

import com.welvitro.ready.core.ReadyApiPaths;
import com.welvitro.ready.testserver.GuiceResourceProvider;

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
import java.util.Properties;
import java.util.PropertyPermission;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadyApiTestServerSecurityPolicy extends Policy {

    private static final String libDirProperty = "server.lib";
    private static final Logger logger = LoggerFactory.getLogger(ReadyApiTestServerSecurityPolicy.class);
    /**
     * The trailing "-" makes this cover every file and directory under the temp directory,
     * recursively.
     */
    private static final Permission tmpDirPermission = new FilePermission(System.getProperty("java.io.tmpdir") + File.separator + "-", "read,write,delete");
    private static final List<Permission> systemPermissions = Arrays.asList(
            tmpDirPermission,
            new RuntimePermission("setContextClassLoader"),
            new PropertyPermission("soapui.bind.address", "read"),
            new PropertyPermission("soapui.https.protocols", "read"),
            new PropertyPermission("soapui.https.ciphers", "read"),
            new PropertyPermission("soapui.https.session.invalidate", "read"),
            new PropertyPermission("soapui.http.global.headers.cache", "read"),
            new PropertyPermission("soapui.http.global.headers.replace", "read"),
            new PropertyPermission("line.separator", "read"),
            new PropertyPermission("file.encoding", "read"),
            new PropertyPermission("soapui.request.encoding", "read")
    );
    /**
     * Base file rules for non-shell code. They allow reading any file, writing the data directory
     * path itself and server.dat, writing under logs, and full access under db.
     */
    private static final List<Permission> dataDirPermissions = Arrays.asList(
            tmpDirPermission,
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("logs").resolve("-").toString(), "write"),
            new FilePermission("<<ALL FILES>>", "read"),
            new FilePermission(ReadyApiPaths.readyApiDataDir().toString(), "write"),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("db").resolve("-").toString(), "read,write,delete"),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("server.dat").toString(), "write")
    );

    static final String connectTargetsProperty = "allowed.connect.targets";
    static final String externalRequestsProperty = "allow.external.requests";
    private final PermissionCollection permissions;
    private final PermissionCollection shellPermissions;
    private final Properties properties;


    public ReadyApiTestServerSecurityPolicy(final Properties properties){
        this.properties = properties;
        // The same socket list feeds both sets, so connect and accept rules are identical for
        // shell and non-shell code.
        List<Permission> socketPermissions = createSocketPermissions(properties);
        permissions = new ImmutablePermissionCollection(createPermissions(socketPermissions));
        shellPermissions = new ImmutablePermissionCollection(createShellPermissions(socketPermissions));
    }

    private List<Permission> createPermissions(final List<Permission> socketPermissions) {
        List<Permission> allowedFilePermissions = new ArrayList<>(dataDirPermissions);
        allowedFilePermissions.addAll(buildAllowedFilePermissions());
        // The argument already ends in "/", so addFilePermission appends only "-". This grants
        // read, write and delete on "<execution log path>/../-".
        addFilePermission(allowedFilePermissions, GuiceResourceProvider.getNonEmptyExecutionLogPath() + "/../");
        addFilePermission(allowedFilePermissions, GuiceResourceProvider.getNonEmptyExecutionLogPath());
        // One permission covers every check, so any request that is neither a SocketPermission nor
        // a FilePermission is granted to non-shell code.
        return Collections.singletonList(new AlmostAllPermission(socketPermissions, allowedFilePermissions));
    }

    private List<Permission> buildAllowedFilePermissions() {
        final List<Permission> allowedFilePermissions = new ArrayList<>();

        // A comma-separated list; an absent or empty property adds nothing. Entries are not
        // trimmed, so text after a comma, spaces included, is taken as the path.
        String allowedFilePaths = properties.getProperty("allowed.file.paths","");
        if (!StringUtils.isEmpty(allowedFilePaths)) {
            String[] paths = allowedFilePaths.split(",");
            for (String path : paths) {
                addFilePermission(allowedFilePermissions, path);
            }
        }
        return allowedFilePermissions;
    }

    private void addFilePermission(List<Permission> allowedFilePermissions, String path) {
        // Ensures a separator comes right before "-": "/opt/files" and "/opt/files/" both become
        // "/opt/files/-". A trailing "/" is accepted even where the platform separator differs.
        String allowedPath = path.endsWith("/") || path.endsWith(File.separator) ? path : path + File.separator;
        allowedFilePermissions.add(new FilePermission(allowedPath + "-", "read,write,delete"));
    }

    private List<Permission> createShellPermissions(List<Permission> socketPermissions) {
        // Here the list is the whole grant. Anything not named in it is denied to shell code,
        // unlike the catch-all used for other domains.
        List<Permission> allowedPermissions = new ArrayList<>(systemPermissions);
        allowedPermissions.addAll(createLibPermissions());
        allowedPermissions.addAll(socketPermissions);
        allowedPermissions.addAll(buildAllowedFilePermissions());
        return allowedPermissions;
    }

    private List<Permission> createSocketPermissions(Properties properties) {
        List<Permission> socketPermissions = new ArrayList<>();
        // Defaults to "*", allowing connects to any host when the property is unset.
        String[] allowedTargets = properties
                .getProperty(connectTargetsProperty, "*").split(",");
        for (String targetWildcard : allowedTargets) {
            try {
                // SocketPermission rejects a malformed host spec with an exception. That entry is
                // logged and skipped instead of failing construction.
                socketPermissions.add(new SocketPermission(targetWildcard, "connect"));
            } catch (Exception e) {
                logger.warn("Illegal host wildcard specification read from " +
                        "{} property: {} - ignored!", connectTargetsProperty, targetWildcard);
            }
        }
        // Accepts from the loopback name, the IPv4 loopback address and the IPv6 loopback address
        // are always added. Accepts from any host are added only when allow.external.requests
        // parses as true, case-insensitively.
        socketPermissions.add(new SocketPermission("localhost", "accept"));
        socketPermissions.add(new SocketPermission("127.0.0.1", "accept"));
        socketPermissions.add(new SocketPermission("0:0:0:0:0:0:0:1", "accept"));
        if (Boolean.parseBoolean(properties.getProperty(externalRequestsProperty, "false"))) {
            socketPermissions.add(new SocketPermission("*", "accept"));
        }
        return socketPermissions;
    }

    private List<Permission> createLibPermissions() {
        List<Permission> libPermissions = new ArrayList<>();
        File serverHome = ReadyApiPaths.readyApiHomeDir().toFile();
        String libDirPath = System.getProperty(libDirProperty);
        // Without the server.lib system property, lib is taken as a sibling of the Ready API home
        // directory, inside the home directory's parent.
        File libDir = libDirPath == null
                ? new File(serverHome.getParentFile(), "lib") : new File(libDirPath);
        // A missing directory only logs a warning and adds no permission for it, so the
        // constructor does not fail here.
        if (libDir.exists()) {
            libPermissions.add(new FilePermission(
                    libDir.getAbsolutePath() + File.separator + "-", "read"));
        } else {
            logger.warn("Lib directory not found at {}", libDir);
        }
        File extDir = new File(serverHome, "ext");
        if (extDir.exists()) {
            libPermissions.add(new FilePermission(
                    extDir.getAbsolutePath() + File.separator + "-", "read"));
        } else {
            logger.warn("Extensions directory not found at {}",  extDir);
        }
        return libPermissions;
    }

    @Override
    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // Returns one of the two prebuilt collections, so every domain of a kind shares the same
        // object.
        return isGroovyShell(domain) ? shellPermissions : permissions;
    }

    private boolean isGroovyShell(ProtectionDomain domain) {
        // A domain without a code source is treated as non-shell.
        return domain.getCodeSource() != null && domain.getCodeSource().toString().contains("file:/groovy/shell");
    }

    /**
     * Read-only collection over a fixed array. implies() succeeds as soon as any element implies
     * the requested permission.
     */
    private static class ImmutablePermissionCollection extends PermissionCollection {

        private final Permission[] permissionArray;

        public ImmutablePermissionCollection(List<Permission> permissions) {
            permissionArray = permissions.toArray(new Permission[permissions.size()]);
        }

        @Override
        public void add(Permission permission) {
            // Rejecting add() keeps both permission sets fixed after construction.
            throw new UnsupportedOperationException("add() not supported");
        }

        @Override
        public boolean implies(Permission permission) {
            for (Permission p : permissionArray) {
                if (p.implies(permission)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Enumeration<Permission> elements() {
            return Collections.enumeration(Arrays.asList(permissionArray));
        }
    }

    /**
     * A single permission that implies everything except sockets and files. Those two kinds are
     * checked against its own lists.
     */
    private static class AlmostAllPermission extends Permission {

        private List<Permission> socketPermissions;
        private List<Permission> filePermissions;

        public AlmostAllPermission(List<Permission> socketPermissions, List<Permission> filePermissions) {
            super("<almost all permissions>");
            this.socketPermissions = Collections.unmodifiableList(socketPermissions);
            this.filePermissions = Collections.unmodifiableList(filePermissions);
        }

        @Override
        public boolean implies(Permission permission) {
            if(permission instanceof SocketPermission) {
                return impliedByAny(permission, socketPermissions);
            } else if (permission instanceof FilePermission) {
                return impliedByAny(permission, filePermissions);
            }
            return true;
        }

        private boolean impliedByAny(Permission permission, List<Permission> permissions) {
            for (Permission p : permissions) {
                if (p.implies(permission)) {
                    return true;
                }
            }
            // Each socket or file check that no list entry matches is logged at info level before
            // it is refused.
            logger.info("Permission denied: " + permission);
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlmostAllPermission that = (AlmostAllPermission) o;

            return socketPermissions != null ? socketPermissions.equals(that.socketPermissions) : that.socketPermissions == null;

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
