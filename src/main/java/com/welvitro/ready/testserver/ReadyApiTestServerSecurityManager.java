/*
 * Security manager for the running server. It blocks exit until allowExit is called, refuses any
 * replacement of the manager except during its own policy reload, and lets socket permissions for
 * ports of running mock responses bypass the policy. It registers itself on the event bus, and a
 * ConfigurationUpdatedMessage rebuilds the policy from the configuration, repositories, license
 * factory and config path it stored. A read-write lock lets ordinary permission checks run side by
 * side, while a reload holds the write lock. The port set is static, so every instance shares it,
 * and it is changed only through the static add and remove methods.
 */
package com.welvitro.ready.testserver;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.testserver.config.TestServerConfiguration;
import com.welvitro.ready.testserver.repository.ProjectRepositories;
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

    // ports of running mock responses; socket permissions for them are always granted
    private static final Set<Integer> mockResponsePortsInUse = new CopyOnWriteArraySet<>();

    /**
     * Stays false until allowExit is called; nothing sets it back.
     */
    private boolean exitAllowed = false;
    private static final AtomicBoolean gitOperationAllowed = new AtomicBoolean(false);

    /**
     * True only while reloadPolicy removes this manager, so checkSecurityManagerReplacement lets
     * that single call through.
     */
    private boolean replacingManager = false;
    private TestServerConfiguration configuration;
    private ProjectRepositories projectRepositories;
    private LicenseManagerServiceFactory licenseManagerServiceFactory;
    private String configFilePath;
    /**
     * The read lock is taken for each single-argument permission check, and the write lock for a
     * policy reload.
     */
    private ReadWriteLock policyLock = new ReentrantReadWriteLock();

    public ReadyApiTestServerSecurityManager(TestServerConfiguration configuration, ProjectRepositories projectRepositories,
                                             LicenseManagerServiceFactory licenseManagerServiceFactory, String configFilePath) {
        this.configuration = configuration;
        this.projectRepositories = projectRepositories;
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.configFilePath = configFilePath;

        // Registering makes the bus deliver ConfigurationUpdatedMessage events to reloadPolicy.
        EventBus.getEventBus().register(this);
    }

    @Override
    public void checkExit(int status) {
        if (!exitAllowed && !isCalledFromInstaller()) {
            throw new AccessControlException("Exit not permitted");
        }
    }

    private boolean isCalledFromInstaller() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements.length == 0) {
            return false;
        }
        // The last element is the bottom of the current thread's stack, so this asks whether the
        // thread was started by one of the two runtimes, matched by class-name prefix.
        String className = stackTraceElements[stackTraceElements.length - 1].getClassName();
        return className.startsWith("com.install4j.runtime") || className.startsWith("com.exe4j.runtime");
    }

    public void allowExit() {
        exitAllowed = true;
    }

    @Handler
    public void reloadPolicy(ConfigurationUpdatedMessage configurationUpdatedMessage) {
        try {
            // The write lock waits for running checks to finish. This thread can still take the
            // read lock in the check that setSecurityManager triggers, because
            // ReentrantReadWriteLock lets the holder of the write lock also acquire the read lock.
            policyLock.writeLock().lock();
            replacingManager = true;
            // Removing this manager triggers a setSecurityManager permission check, which the flag
            // lets through. The new policy is installed while no manager is set, so reinstalling
            // this manager afterwards goes through without a check.
            System.setSecurityManager(null);
            replacingManager = false;
            Policy.setPolicy(null);
            Policy.setPolicy(new ReadyApiTestServerSecurityPolicy(configuration, projectRepositories, licenseManagerServiceFactory, configFilePath));
            System.setSecurityManager(this);
        } finally {
            policyLock.writeLock().unlock();
        }
    }

    @Override
    public void checkPermission(Permission perm) {
        try {
            policyLock.readLock().lock();
            // The replacement guard runs before both the port exemption and the policy.
            checkSecurityManagerReplacement(perm);

            // A permission for a mock port skips the policy entirely; any other permission goes to
            // the standard check, which throws when the policy denies it.
            if (!isAllowedSocketPermission(perm)) {
                super.checkPermission(perm);
            }
        } finally {
            policyLock.readLock().unlock();
        }
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
        // With an explicit context, only the replacement guard is added to the standard check;
        // neither the lock nor the port exemption applies here.
        checkSecurityManagerReplacement(perm);
        super.checkPermission(perm, context);
    }

    private boolean isAllowedSocketPermission(Permission permission) {
        if (!(permission instanceof SocketPermission)) {
            return false;
        }

        SocketPermission socketPermission = (SocketPermission)permission;
        // A name such as "localhost:8089" yields port 8089. A range such as "8000-9000", "1024-"
        // or "*" names no single port and is left to the policy.
        String[] nameParts = socketPermission.getName().split(":");
        // Example: with 8089 in use, localhost:8089 gives true, while localhost:8089-8090 fails
        // the digits-only match and goes to the policy.
        return nameParts.length > 1 && nameParts[1].matches("\\d+") && mockResponsePortsInUse.contains(Integer.valueOf(nameParts[1]));
    }

    private void checkSecurityManagerReplacement(Permission p) {
        // Any setSecurityManager attempt outside reloadPolicy is refused, including a call that
        // only removes this manager.
        if (!replacingManager && (p instanceof RuntimePermission) && p.getName().equals("setSecurityManager")) {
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
        // Ports are boxed into the shared concurrent set; adding the same port twice keeps a
        // single entry, so one removal clears it.
        mockResponsePortsInUse.add(port);
    }

    public static void removeMockResponsePortInUse(int port) {
        mockResponsePortsInUse.remove(port);
    }
}
