/*
 * Reacts to LicenseLostMessage events for LicensedModule.TestEngine, and registers itself on the
 * EventBus when constructed. On a loss caused by an expired lock, it first rechecks the license.
 * If the service still reports a valid license, it audits the revocation, checks a floating
 * license back in and posts a null LicenseDetailsMessage. If an expired lock could not be renewed,
 * it schedules a repeating task that waits until the floating license server accepts connections
 * and then reinstalls the license through LicenseHandler. The task, executor, delay and lock are
 * static, so all instances share one reconnection task.
 */
package com.welvitro.ready.testserver.license;

import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.LicenseManagerServiceFactory;
import com.welvitro.ready.license.api.LicenseManagerService;
import com.welvitro.ready.license.events.LicenseLostMessage;
import com.welvitro.ready.license.exception.LicenseServerNotRespondException;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.testserver.audit.event.AuditEvent;
import com.welvitro.ready.testserver.dbi.AuditStorageDBI;
import com.welvitro.ready.testserver.models.FloatingLicenseServerInfo;
import com.welvitro.ready.testserver.util.LicenseUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;
import javax.ws.rs.BadRequestException;

import net.engio.mbassy.listener.Handler;

import org.glassfish.jersey.internal.guava.ThreadFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseLostHandler {
    private static final Logger logger = LoggerFactory.getLogger(LicenseLostHandler.class);
    private final LicenseManagerServiceFactory licenseManagerServiceFactory;
    private final AuditStorageDBI auditStorage;
    private final LicenseHandler licenseHandler;
    private final LicenseUtils licenseUtils;
    /**
     * Delay in seconds before the first reconnect attempt; 0 unless setReconnectDelay changes it,
     * and read only when a task is scheduled.
     */
    private static int reconnectDelay = 0;
    /**
     * A single daemon thread runs every attempt, so attempts never overlap and the thread does not
     * keep the JVM running.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactoryBuilder().setDaemon(true).build());
    private static ScheduledFuture<?> reconnectTask;
    /**
     * Held both while the task is replaced and during each attempt, so these two never interleave
     * on reconnectTask.
     */
    private static final Lock lock = new ReentrantLock();

    @Inject
    public LicenseLostHandler(final LicenseManagerServiceFactory licenseManagerServiceFactory, AuditStorageDBI auditStorage, LicenseHandler licenseHandler, LicenseUtils licenseUtils) {
        this.licenseManagerServiceFactory = licenseManagerServiceFactory;
        this.auditStorage = auditStorage;
        this.licenseHandler = licenseHandler;
        this.licenseUtils = licenseUtils;

        EventBus.getEventBus().register(this);
    }

    @Handler
    public synchronized void handleLicenseLostMessage(LicenseLostMessage message) {
        if (LicensedModule.TestEngine.name().equals(message.getLicensedModuleName())) {
            LicenseManagerService licenseManagerService = licenseManagerServiceFactory.getLicenseManagerServiceForModule(LicensedModule.TestEngine);

            // floating license server address
            var address = licenseManagerService.getFloatingLicenseServerAddress();

            // if the loss was detected due to the lock expiration, try to re-check the license immediately
            if ((message.getReason() == LicenseLostMessage.Reason.LICENSE_LOCK_EXPIRED) && licenseManagerService.getProtectionHelper().checkLicense(true)) {
                logger.info("Successfully reacquired license");
                return;
            }

            // The audit event, check-in and reset message are produced only while the service
            // still reports a valid license.
            if (licenseManagerService.isLicenseValid()) {
                auditStorage.addEvent(AuditEvent.createLicenseRevokedEvent(message.getReason().toString()));
                logger.debug("Checking in license");

                if (licenseManagerService.isFloatingLicense()) {
                    try {
                        // A check-in failure is only logged, so the reset message below is still
                        // posted.
                        licenseHandler.checkInFloatingLicense();
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }

                // Signal that the license has been reset.
                // Send null here to indicate that license is null/invalid.
                EventBus.getEventBus().postAsync(new LicenseDetailsMessage(null));
            }

            // Reached only when the immediate recheck above failed, because a successful recheck
            // returns early.
            if (message.getReason() == LicenseLostMessage.Reason.LICENSE_LOCK_EXPIRED) {
                logger.info("Failed to renegotiate license after lock expired, starting reconnection task connecting to {}.", address);
                startReconnectTask(licenseManagerService, address);
            }
        }
    }

    private void startReconnectTask(LicenseManagerService licenseManagerService,String address) {
        lock.lock();
        try {
            cancelReconnectTask();

            // Expects host:port; for example "lic-host:1099" gives host "lic-host" and port 1099,
            // and an address without a colon or numeric port throws here.
            var serverAddress = address.split(":");
            var port = Integer.parseInt(serverAddress[1]);
            FloatingLicenseServerInfo info = new FloatingLicenseServerInfo().host(serverAddress[0]).port(port);
            // Runs after reconnectDelay seconds, then every 10 seconds until an attempt cancels
            // it.
            reconnectTask = executor.scheduleAtFixedRate(
                    () -> attemptReconnect(licenseManagerService, info),
                    reconnectDelay,
                    10L,
                    TimeUnit.SECONDS
            );
        } finally {
            lock.unlock();
        }
    }

    private void cancelReconnectTask() {
        if (reconnectTask != null && !reconnectTask.isCancelled()) {
            logger.info("A new reconnection task is about to be started, cancelling old reconnection task.");
            // cancel(false) lets an attempt that is already running finish instead of interrupting
            // it.
            reconnectTask.cancel(false);
        }
    }

    private void attemptReconnect(LicenseManagerService licenseManagerService, FloatingLicenseServerInfo info) {
        // same lock as used when (re)starting the reconnection task
        lock.lock();
        try {
            // A license that is present, valid and initialised came from somewhere else, so
            // retrying stops.
            if (licenseManagerService.isLicensePresent() && licenseManagerService.isLicenseValid() && licenseManagerService.isLicenseInitialized()) {
                logger.info("A valid license is installed, probably manually by the user. Stopping reconnection task.");
                reconnectTask.cancel(false);
            } else {
                reacquireLicense(info);
            }
        } catch (LicenseServerNotRespondException ignored) {
            // server still not responding, retry on the next run
        } catch (BadRequestException ex) {
            // a valid license was found, a license was probably manually installed by the user
            logger.info("A valid license was found when trying to reinstall the old license, a license was probably manually installed by the user. Stopping reconnection task."); //NOSONAR
            reconnectTask.cancel(false);
        } catch (Exception e) {
            // Any other failure is logged and ends the retries, so only
            // LicenseServerNotRespondException keeps the task running.
            logger.error(e.getMessage(), e);
            reconnectTask.cancel(false);
        } finally {
            lock.unlock();
        }
    }

    private void reacquireLicense(FloatingLicenseServerInfo info) throws Exception {
        // check if server can be reached
        if(isServerReachable(info.getHost(), info.getPort())){
            // Tried only after a TCP connect succeeds; while the server is unreachable the method
            // returns and the next run tries again.
            licenseHandler.installFloatingLicense(info);

            // if reaching this point, license was re-acquired successfully
            EventBus.getEventBus().postAsync(new LicenseDetailsMessage(licenseUtils.getLicenseDetails()));
            reconnectTask.cancel(false);
        }
    }

    /**
     * Package-private; the new delay affects only tasks started after the call.
     */
    static void setReconnectDelay(int delay) {
        LicenseLostHandler.reconnectDelay = delay;
    }

    /**
     * Checks if the server is reachable
     *
     * @return true if server is reachable
     */
    private boolean isServerReachable(String host, int port) {
        // Opens and closes a plain TCP connection with a 5000 ms timeout; any IOException,
        // including a timeout or refusal, counts as unreachable.
        try (Socket socket = new Socket()) {
            // Timeout is 5 seconds
            socket.connect(new InetSocketAddress(host, port), 5000);
            return socket.isConnected();
        } catch (IOException ex) {
            return false;
        }
    }
}
