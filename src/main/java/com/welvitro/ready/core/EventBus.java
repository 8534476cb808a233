package com.welvitro.ready.core;

import com.welvitro.ready.core.event.bus.ReadyApiEventBus;

/**
 * Static access to the application's one event bus, for code that is not injected.
 */
public class EventBus {
    public static ReadyApiEventBus getEventBus() {
        return ReadyApiCoreModule.getEventBus();
    }
}
