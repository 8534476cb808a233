/*
 * Publishes ReadyApiMessage objects through an MBassador bus with the default configuration. It
 * also keeps an idle flag, which either post method clears before publishing. Subscribers are
 * added to and removed from the current bus directly. Publication errors reach a handler that logs
 * the text from createErrorMessage together with the cause.
 */
package com.welvitro.ready.core.event.bus.impl;

import com.welvitro.ready.core.event.ReadyApiMessage;
import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.config.BusConfiguration;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MBassadorEventBus implements ReadyApiEventBus {
    private MBassador<ReadyApiMessage> bus;

    private Logger logger = LoggerFactory.getLogger(MBassadorEventBus.class);

    /**
     * Set by whoever measures idle time; any posted message clears it.
     */
    private volatile boolean idle;


    public MBassadorEventBus() {
        initBus();
    }

    private void initBus() {
        bus = new MBassador<ReadyApiMessage>(BusConfiguration.Default());
        bus.addErrorHandler(new IPublicationErrorHandler() {
            @Override
            public void handleError(PublicationError error) {
                logger.error(createErrorMessage(error), error.getCause());
            }
        });
    }

    @Override
    public void postAsync(ReadyApiMessage message) {
        // Cleared before the hand-off, so isIdle reads false from here on even while asynchronous
        // delivery is still pending.
        idle = false;
        bus.publishAsync(message);
    }

    @Override
    public void post(ReadyApiMessage message) {
        idle = false;
        bus.publish(message);
    }

    @Override
    public void register(Object o) {
        bus.subscribe(o);

    }

    @Override
    public void unregister(Object o) {
        bus.unsubscribe(o);
    }

    public boolean isIdle() {
        return idle;
    }

    public void setIdle(boolean idle) {
        this.idle = idle;
    }

    @Override
    public void clearEventBus() {
        // The old bus is shut down before its replacement is built. The new bus starts with no
        // subscribers, so objects registered earlier must call register again to receive messages.
        bus.shutdown();
        initBus();
    }

    private String createErrorMessage(PublicationError error) {
        // The second message reads both the listener's class and the handler's name, so a missing
        // listener or handler gets this generic form instead.
        if (error.getListener() == null || error.getHandler() == null) {
            return new StringBuilder()
                    .append("Failed to publish message ")
                    .append(error.getPublishedObject())
                    .append(" to unknown listener method")
                    .toString();
        }

        return new StringBuilder()
                .append("Failed to publish message ")
                .append(error.getPublishedObject())
                .append(" to listener method ")
                .append(error.getListener().getClass().getName())
                .append(".")
                .append(error.getHandler().getName())
                .toString();
    }
}
