/*
 * A security manager that blocks System.exit until allowed, refuses to be replaced by other code,
 * and lets git and sh run while a static flag is set. Socket permissions for ports registered as
 * mock response ports are granted without asking the policy. A ConfigurationUpdatedMessage from
 * the event bus swaps the policy under the write lock, while checkPermission holds the read lock,
 * so no check runs against a half-replaced policy.
 */
package com.welvitro.ready.testserver;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.server.ConfigurationUpdatedMessage;
import com.welvitro.ready.testserver.server.ReadyApiTestServerSecurityPolicy;

import java.net.SocketPermission;
import java.security.AccessControlException;
import java.security.Permission;
import java.security.Policy;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.engio.mbassy.listener.Handler;

public class ReadyApiTestServerSecurityManager extends SecurityManager {
    /**
     * Static and shared by all instances. The copy-on-write set keeps reads from checkPermission
     * free of locking while ports are added and removed.
     */
    private static final Set<Integer> mockResponsePortsInUse = new CopyOnWriteArraySet<>();
    /**
     * A one-way flag: once allowExit sets it, every later exit check passes.
     */
    private boolean exitAllowed = false;
    private static final AtomicBoolean gitOperationAllowed = new AtomicBoolean(false);
    /**
     * True only while reloadPolicy itself removes this manager, so that
     * preventSecurityManagerReplacement lets that one call through.
     */
    private boolean replacingSecurityManager = false;
    private TestServerConfiguration configuration;
    private String configFilePath;
    private ReadWriteLock policyLock = new ReentrantReadWriteLock();

    public ReadyApiTestServerSecurityManager(TestServerConfiguration configuration, String configFilePath) {
        super();
        this.configuration = configuration;
        this.configFilePath = configFilePath;
        // This registration is what routes ConfigurationUpdatedMessage events to reloadPolicy.
        EventBus.getEventBus().register(this);
    }

    @Override
    public void checkExit(int status) {
        if (!exitAllowed) {
            throw new AccessControlException("Exit not permitted");
        }
    }

    /**
     * This method allows exit system call.
     */
    public void allowExit() {
        exitAllowed = true;
    }
    
    @Handler
    public void reloadPolicy(ConfigurationUpdatedMessage configurationUpdatedMessage) {
        try {
            policyLock.writeLock().lock();
            replacingSecurityManager = true;
            // System.setSecurityManager calls checkPermission on this manager, which takes the
            // read lock. The thread holding the write lock may also take the read lock, so this
            // does not deadlock. With no manager installed, the later setSecurityManager(this) is
            // not checked at all.
            System.setSecurityManager(null);
            replacingSecurityManager = false;
            Policy.setPolicy(null);
            Policy.setPolicy(new ReadyApiTestServerSecurityPolicy(configuration, configFilePath));
            System.setSecurityManager(this);
        } finally {
            policyLock.writeLock().unlock();
        }
    }

    // The checkPermission methods prevent the SecurityManager from being replaced and,
    // except for socket permissions on mock response ports in use, defer to the default
    // implementation. Socket permissions on mock response ports in use are always granted.

    @Override
    public void checkPermission(Permission perm) {
        try {
            policyLock.readLock().lock();
            preventSecurityManagerReplacement(perm);
            if (isMockPortPermission(perm)) {
                // Mock response port in use; granted without asking the parent
                return;
            } else {
                super.checkPermission(perm);
            }
        } finally {
            policyLock.readLock().unlock();
        }
    }

    @Override
    public void checkExec(String cmd) {
        // Only the exact names git and sh pass, so a path such as /usr/bin/git still goes to the
        // parent check.
        if(gitOperationAllowed.get() && cmd.equals("git")) {
            return; // git allowed, pass exec
        } else if (gitOperationAllowed.get() && cmd.equals("sh")) {
            return; // shell allowed during git operations, pass exec
        } else {
            super.checkExec(cmd);
        }
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
        preventSecurityManagerReplacement(perm);
        super.checkPermission(perm, context);
    }

    private boolean isMockPortPermission(Permission perm) {
        if(!(perm instanceof SocketPermission)) {
            return  false;
        }
        String name = ((SocketPermission) perm).getName();
        // The port is the text after the last colon, unless that colon lies inside IPv6 brackets.
        // "localhost:8089" gives 8089, "[::1]:8089" gives 8089, and "[::1]" gives an empty port.
        // Ranges such as 1024-2048 fail the digit check and fall back to the normal check.
        int colon = name.lastIndexOf(':');
        String port = colon > name.lastIndexOf(']') ? name.substring(colon + 1) : "";
        return port.matches("\\d{1,5}") && mockResponsePortsInUse.contains(Integer.valueOf(port));
    }

    private void preventSecurityManagerReplacement(Permission perm) {
        if (!replacingSecurityManager && (perm instanceof RuntimePermission) &&
                (perm.getName().equals("setSecurityManager"))) {
            throw new SecurityException("Replacing the securityManager is not allowed.");
        }
    }

    public static void allowGitOperation() {
        gitOperationAllowed.set(true);
    }

    public static void denyGitOperation() {
        gitOperationAllowed.set(false);
    }

    public static void addMockResponsePortInUse(int port) {
        mockResponsePortsInUse.add(port);
    }

    public static void removeMockResponsePortInUse(int port) {
        mockResponsePortsInUse.remove(port);
    }
}
