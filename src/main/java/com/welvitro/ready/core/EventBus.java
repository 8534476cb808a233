package com.welvitro.ready.core;

import net.engio.mbassy.bus.MBassador;
import net.engio.mbassy.bus.config.BusConfiguration;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;

/**
 * The application's event bus: listeners register and receive the messages posted to it through
 * their {@link net.engio.mbassy.listener.Handler} methods.
 */
public class EventBus {

    private static final EventBus eventBus = new EventBus();

    private final MBassador<Object> bus = createBus();

    private static MBassador<Object> createBus() {
        MBassador<Object> bus = new MBassador<>(BusConfiguration.Default());
        bus.addErrorHandler(new IPublicationErrorHandler.ConsoleLogger());
        return bus;
    }

    public static EventBus getEventBus() {
        return eventBus;
    }

    public void register(Object listener) {
        bus.subscribe(listener);
    }

    public void unregister(Object listener) {
        bus.unsubscribe(listener);
    }

    public void post(Object message) {
        bus.publish(message);
    }

    public void postAsync(Object message) {
        bus.publishAsync(message);
    }
}
