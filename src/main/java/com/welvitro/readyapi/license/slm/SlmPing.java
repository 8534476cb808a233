package com.welvitro.readyapi.license.slm;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.license.slm.DefaultLicenseTokenService;
import com.welvitro.ready.license.slm.exceptions.CorruptedTokenVerifierException;
import com.welvitro.ready.license.slm.exceptions.ExpiredLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.InvalidLicenseTokenException;
import com.welvitro.ready.license.slm.exceptions.LicenseAssignmentRevokedException;
import com.welvitro.ready.license.slm.exceptions.LicenseLockRevokedException;
import com.welvitro.ready.license.slm.exceptions.LockNotFoundException;
import com.welvitro.ready.license.slm.exceptions.RefreshLicenseTokenException;
import com.welvitro.ready.license.slm.tokens.IdleCounter;
import com.welvitro.ready.license.slm.tokens.client.FingerprintTokenDispatcher;
import com.welvitro.ready.license.slm.tokens.license.LicenseToken;
import com.welvitro.readyapi.license.events.LicenseGracePeriodEndedMessage;
import com.welvitro.readyapi.license.events.SlmLicenseLostMessage;
import com.welvitro.readyapi.license.events.SlmLicenseRecoveredMessage;
import com.welvitro.readyapi.license.events.SlmLicenseServerUnreachable;
import com.welvitro.readyapi.license.licenseinfo.LicenseModuleConfiguration;
import com.welvitro.readyapi.license.models.SlmDetails;

import java.io.IOException;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.engio.mbassy.listener.Handler;

import org.glassfish.jersey.internal.guava.ThreadFactoryBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class SlmPing {
    public static final String PING_SUCCESSFUL = "Last ping was successful.";
    private static final Logger logger = LoggerFactory.getLogger(SlmPing.class);
    private final DefaultLicenseTokenService licenseTokenService;

    private final ScheduledExecutorService scheduledExecutor =
            Executors.newSingleThreadScheduledExecutor(
                    new ThreadFactoryBuilder()
                            .setNameFormat("SLM-ping-%d")
                            .setDaemon(true)
                            .build());

    private final FingerprintTokenDispatcher fingerprintTokenDispatcher;
    private final IdleCounter idleCounter;
    private final SlmLicenseState slmLicenseState;
    private final LicenseModuleConfiguration licenseModuleConfiguration;
    private ScheduledFuture<?> pingFuture;
    private Timer timer = new Timer();
    private final int pingFrequency = readPingFrequency();

    @Inject
    public SlmPing(final DefaultLicenseTokenService licenseTokenService,
                   final IdleCounter idleCounter,
                   final SlmLicenseState slmLicenseState,
                   final LicenseModuleConfiguration licenseModuleConfiguration,
                   final FingerprintTokenDispatcher fingerprintTokenDispatcher) {
        this.licenseTokenService = licenseTokenService;
        this.fingerprintTokenDispatcher = fingerprintTokenDispatcher;
        this.idleCounter = idleCounter;
        this.slmLicenseState = slmLicenseState;
        this.licenseModuleConfiguration = licenseModuleConfiguration;
        EventBus.getEventBus().register(this);
    }

    private static int readPingFrequency() {
        final String strValue = System.getProperty("slm.pingFrequency");
        try {
            return strValue == null ? 60 : Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            return 60; // defaults to every minute
        }
    }

    public synchronized void startPeriodicLicenseFetch() {
        if (pingFuture != null && !pingFuture.isCancelled()) {
            stopPing();
        }

        logger.info("Starting SLM ping thread.");

        pingFuture = scheduledExecutor.scheduleAtFixedRate(
                this::periodicPing, pingFrequency, pingFrequency, TimeUnit.SECONDS);

        ping(false);
    }

    private void periodicPing() {
        ping(true);
    }

    private void ping(boolean periodic) {
        try {
            LicenseToken authToken = licenseTokenService.refresh(slmLicenseState.getLicenseToken(),
                    Objects.requireNonNull(fingerprintTokenDispatcher.getToken()),
                    idleCounter);
            synchronized (this) {
                handleToken(periodic, authToken);
            }
        } catch (LockNotFoundException e) {
            if (periodic && slmLicenseState.getAuthToken() != null) {
                try {
                    LicenseToken newToken = licenseTokenService.acquire(
                            licenseModuleConfiguration.getLicensedModule().getSlmProductId(),
                            slmLicenseState.getAuthToken(),
                            Objects.requireNonNull(fingerprintTokenDispatcher.getToken()));
                    synchronized (this) {
                        slmLicenseState.setLicenseToken(newToken);
                    }
                    periodicPing();
                } catch (Exception e2) {
                    synchronized (this) {
                        handleError(periodic, e);
                    }
                }
            }
        } catch (CorruptedTokenVerifierException
                 | ExpiredLicenseTokenException
                 | InvalidLicenseTokenException
                 | LicenseLockRevokedException
                 | LicenseAssignmentRevokedException
                 | RefreshLicenseTokenException
                 | IOException e) {
            synchronized (this) {
                handleError(periodic, e);
            }
        }
    }

    private void handleError(boolean periodic, Exception e) {
        if (!periodic) {
            logger.error(e.getMessage(), e);
            slmLicenseState.setPingStatus(SlmDetails.PingStatusEnum.NOT_OK);
            schedulePingFailure();
        }
        slmLicenseState.setLastPingMessage(formatMessage(e.getMessage()) + "Please verify your access information with your license administrator and try again.");
    }

    private void handleToken(boolean periodic, LicenseToken licenseToken) {
        if (pingFuture.isCancelled()) {
            return;
        }

        if (!slmLicenseState.hasLicense() && periodic) {
            EventBus.getEventBus().post(new SlmLicenseRecoveredMessage("SLM license recovered"));
        }
        if (licenseToken != null) {
            slmLicenseState.setLicenseToken(licenseToken);
            slmLicenseState.setLastPingMessage(PING_SUCCESSFUL);
            slmLicenseState.setPingStatus(SlmDetails.PingStatusEnum.OK);
            logger.trace("SLM ping successful");
            schedulePingFailure();
        }
    }

    private synchronized void reportPingFailure() {
        EventBus.getEventBus().post(new SlmLicenseServerUnreachable(slmLicenseState.getLastPingMessage()));
        if (this.slmLicenseState.hasLicense()) {
            EventBus.getEventBus().post(new SlmLicenseLostMessage("Ping to SLM server failed " +
                    "for 5th time in a row. Uninstalling license."));
        }
        if (PING_SUCCESSFUL.equals(slmLicenseState.getLastPingMessage())) {
            slmLicenseState.setLastPingMessage("Ping to SLM server failed for 5th time in a row.");
        }
        slmLicenseState.setPingStatus(SlmDetails.PingStatusEnum.NOT_OK);
    }

    private void schedulePingFailure() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                SlmPing.this.reportPingFailure();
            }
        };
        timer.cancel();
        timer = new Timer();
        timer.schedule(task, ((pingFrequency * 5L) + 5) * 1000);
    }

    private synchronized void stopPing() {
        logger.info("Stopping SLM ping thread.");
        if (pingFuture != null && !pingFuture.isCancelled()) {
            pingFuture.cancel(false);
        }
    }

    @Handler
    public void handleLicenseGracePeriodEndedMessage(LicenseGracePeriodEndedMessage message) {
        deleteLicense();
    }

    public void deleteLicense() {
        synchronized (this) {
            stopPing();
            slmLicenseState.setLicenseToken(null);
            slmLicenseState.setAuthToken(null);
            slmLicenseState.setLastPingMessage(null);
            slmLicenseState.setPingStatus(null);
        }
    }

    private static String formatMessage(String message) {
        String result = message.trim();
        if (!result.endsWith(".")) {
            result += ".";
        }
        return result + " ";
    }

    public synchronized void startPeriodicLicenseFetchForClientCred() {
        if (pingFuture != null && !pingFuture.isCancelled()) {
            stopPing();
        }

        logger.info("Starting SLM ping thread.");

        pingFuture = scheduledExecutor.scheduleAtFixedRate(
                this::periodicPingClientCred, pingFrequency, pingFrequency, TimeUnit.SECONDS);

        pingClientCred(false);
    }

    private void periodicPingClientCred() {
        pingClientCred(true);
    }

    private void pingClientCred(boolean periodic) {
        try {
            LicenseToken authToken = licenseTokenService.refresh(slmLicenseState.getLicenseToken(),
                    Objects.requireNonNull(fingerprintTokenDispatcher.getToken()),
                    idleCounter);
            synchronized (this) {
                handleToken(periodic, authToken);
            }
        } catch (LockNotFoundException e) {
            if (periodic && slmLicenseState.getAuthToken() != null) {
                try {
                    LicenseToken newToken = licenseTokenService.acquire(
                            licenseModuleConfiguration.getLicensedModule().getSlmProductId(),
                            slmLicenseState.getAuthToken(),
                            Objects.requireNonNull(fingerprintTokenDispatcher.getToken()));
                    synchronized (this) {
                        slmLicenseState.setLicenseToken(newToken);
                    }
                    periodicPingClientCred();
                } catch (Exception e2) {
                    synchronized (this) {
                        handleError(periodic, e);
                    }
                }
            }
        } catch (CorruptedTokenVerifierException
                 | ExpiredLicenseTokenException
                 | InvalidLicenseTokenException
                 | LicenseLockRevokedException
                 | LicenseAssignmentRevokedException
                 | RefreshLicenseTokenException
                 | IOException e) {
            synchronized (this) {
                handleError(periodic, e);
            }
        }
    }
}
