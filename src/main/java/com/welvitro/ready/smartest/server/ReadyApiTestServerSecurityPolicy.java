/*
 * Java security policy for the test server that hands out one of two fixed permission sets. The
 * constructor turns the allowed connect targets and the external-request flag from the server
 * properties into socket permissions. Those feed both sets: general code gets an
 * AlmostAllPermission that allows everything except sockets and files not on its lists, and Groovy
 * shell code gets a short explicit list of properties, temp-dir, library-read and socket
 * permissions. getPermissions chooses between the sets by the protection domain's code source, and
 * neither set accepts added permissions.
 */
package com.welvitro.ready.smartest.server;

import com.welvitro.ready.core.ReadyApiPaths;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadyApiTestServerSecurityPolicy extends Policy {
    private static final String SERVER_LIB_PROPERTY = "server.lib";
    private final static Logger log = LoggerFactory.getLogger(ReadyApiTestServerSecurityPolicy.class);

    /**
     * The trailing "-" makes the grant recursive, covering every file below the temp directory;
     * both permission sets include it.
     */
    private final static Permission tempDirPermission = new FilePermission(System.getProperty("java.io.tmpdir") + File.separator + "-", "read,write,delete");

    /**
     * Granted only to Groovy shell code: temp-dir access, setting the context class loader, and
     * reading the listed system properties.
     */
    private static final List<Permission> basePermissions = Arrays.asList(
            tempDirPermission,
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
     * File rules for all non-shell code: any file may be read, but writes are limited to the data
     * dir itself, the logs subtree and server.dat, and deletes to the db subtree and temp dir.
     * Paths are computed when the class loads.
     */
    private static final List<Permission> dataDirPermissions = Arrays.asList(
            tempDirPermission,
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("logs").resolve("-").toString(), "write"),
            new FilePermission("<<ALL FILES>>", "read"),
            new FilePermission(ReadyApiPaths.readyApiDataDir().toString(), "write"),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("db").resolve("-").toString(), "read,write,delete"),
            new FilePermission(ReadyApiPaths.relativeToReadyApiDataDir("server.dat").toString(), "write")
    );

    static final String ALLOWED_CONNECT_TARGETS_PROPERTY = "allowed.connect.targets";
    static final String ALLOW_EXTERNAL_REQUESTS_PROPERTY = "allow.external.requests";

    private final PermissionCollection grantedPermissions;
    private final PermissionCollection groovyShellPermissions;

    public ReadyApiTestServerSecurityPolicy(Properties serverProperties) {
        List<Permission> socketPermissions = socketPermissions(serverProperties);
        // A single AlmostAllPermission, so every check goes through its implies().
        grantedPermissions = new ImmutablePermissionCollection(almostAllPermissions(socketPermissions));
        groovyShellPermissions = new ImmutablePermissionCollection(combinePermissions(socketPermissions));
    }

    private List<Permission> almostAllPermissions(List<Permission> socketPermissions) {
        return Collections.<Permission>singletonList(new AlmostAllPermission(socketPermissions, dataDirPermissions));
    }

    private List<Permission> combinePermissions(List<Permission> socketPermissions) {
        List<Permission> permissions = new ArrayList<>(basePermissions);
        permissions.addAll(libraryPermissions());
        permissions.addAll(socketPermissions);

        return permissions;
    }

    private List<Permission> socketPermissions(Properties serverProperties) {
        List<Permission> socketPermissions = new ArrayList<>();

        // Comma-separated host list; the default "*" allows connecting anywhere. For example,
        // "api.example.com,*.test.org" yields two connect permissions. An entry that
        // SocketPermission rejects is logged and skipped, and construction continues.
        for (String host : serverProperties.getProperty(ALLOWED_CONNECT_TARGETS_PROPERTY, "*").split(",")) {
            try {
                socketPermissions.add(new SocketPermission(host, "connect"));
            } catch (Exception e) {
                log.warn("Illegal host wildcard specification read from {} property: {} - ignored!", ALLOWED_CONNECT_TARGETS_PROPERTY, host);
            }
        }

        // Accepting from loopback, whether by name, IPv4 or IPv6, is always granted, whatever the
        // properties say.
        socketPermissions.add(new SocketPermission("localhost", "accept"));
        socketPermissions.add(new SocketPermission("127.0.0.1", "accept"));
        socketPermissions.add(new SocketPermission("0:0:0:0:0:0:0:1", "accept"));

        // Only "true", in any letter case, opens accept to every host; absent or any other value
        // keeps it loopback-only.
        if (Boolean.parseBoolean(serverProperties.getProperty(ALLOW_EXTERNAL_REQUESTS_PROPERTY, "false"))) {
            socketPermissions.add(new SocketPermission("*", "accept"));
        }

        return socketPermissions;
    }

    private List<Permission> libraryPermissions() {
        List<Permission> libraryPermissions = new ArrayList<>();

        File readyApiBinDir = ReadyApiPaths.readyApiHomeDir().toFile();
        String libDir = System.getProperty(SERVER_LIB_PROPERTY);
        // The server.lib system property overrides the default, a "lib" directory beside the home
        // directory, whose parent the default is built from.
        File libFile = libDir == null ? new File(readyApiBinDir.getParentFile(), "lib") : new File(libDir);
        // A missing directory only logs a warning and grants nothing, so shell code then cannot
        // read library files there.
        if (libFile.exists()) {
            libraryPermissions.add(new FilePermission(libFile.getAbsolutePath() + File.separator + "-", "read"));
        } else {
            log.warn("Lib directory not found at {}", libFile);
        }

        File soapUiExtDir = new File(readyApiBinDir, "ext");
        if (soapUiExtDir.exists()) {
            libraryPermissions.add(new FilePermission(soapUiExtDir.getAbsolutePath() + File.separator + "-", "read"));
        } else {
            log.warn("Extensions directory not found at {}", soapUiExtDir);
        }

        return libraryPermissions;
    }

    @Override
    public PermissionCollection getPermissions(ProtectionDomain domain) {
        // Shell domains get only the explicit list; every other domain, including one without a
        // code source, gets the broad set.
        if (isGroovyShell(domain)) {
            return groovyShellPermissions;
        }
        return grantedPermissions;
    }

    // groovy shell code is recognized by its code source location
    private boolean isGroovyShell(ProtectionDomain domain) {
        // Matches a substring of the code source's string form, so any location containing
        // "file:/groovy/shell" counts.
        return domain.getCodeSource() != null && domain.getCodeSource().toString().contains("file:/groovy/shell");
    }

    /**
     * Copies the list into an array once; implies() scans it in order and stops at the first
     * permission that implies the request.
     */
    private static class ImmutablePermissionCollection extends PermissionCollection {
        private final Permission[] permissions;

        public ImmutablePermissionCollection(List<Permission> permissions) {
            this.permissions = permissions.toArray(new Permission[permissions.size()]);
        }

        @Override
        public void add(Permission permission) {
            // Rejecting add keeps both sets fixed after the policy is built.
            throw new UnsupportedOperationException("add() not supported");
        }

        @Override
        public boolean implies(Permission permission) {
            for (Permission p : permissions) {
                if (p.implies(permission)) {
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
     * Permission that grants everything except sockets and files, which must be implied by an
     * entry in the matching list.
     */
    private static class AlmostAllPermission extends Permission {
        private List<Permission> socketPermissionList;
        private List<Permission> filePermissionList;

        public AlmostAllPermission(List<Permission> socketPermissions, List<Permission> filePermissions) {
            super("<almost all permissions>");
            this.socketPermissionList = Collections.unmodifiableList(socketPermissions);
            this.filePermissionList = Collections.unmodifiableList(filePermissions);
        }

        @Override
        public boolean implies(Permission permission) {
            // A SocketPermission("host.example:80", "connect") passes under the default "*" target
            // but is denied if the only allowed target is "localhost". Permission types other than
            // sockets and files are always granted.
            if (permission instanceof SocketPermission) {
                return impliesAnyOf(permission, socketPermissionList);
            } else if (permission instanceof FilePermission) {
                return impliesAnyOf(permission, filePermissionList);
            } else {
                return true;
            }
        }

        private boolean impliesAnyOf(Permission permission, List<Permission> permissions) {
            for (Permission p : permissions) {
                if (p.implies(permission)) {
                    return true;
                }
            }

            // Each denied socket or file request is logged at info level before false is returned.
            log.info("Permission denied: " + permission);
            return false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AlmostAllPermission that = (AlmostAllPermission) o;

            if (socketPermissionList != null ? !socketPermissionList.equals(that.socketPermissionList) : that.socketPermissionList != null)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return socketPermissionList != null ? socketPermissionList.hashCode() : 0;
        }

        @Override
        public String getActions() {
            return "<almost all actions>";
        }
    }
}
