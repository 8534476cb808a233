package com.welvitro.ready.core.event.bus;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * The application's event bus: objects register, and their @Handler methods get the messages.
 */
public interface ReadyApiEventBus {
    void postAsync(ReadyApiMessage message);

    void post(ReadyApiMessage message);

    void register(Object o);

    void unregister(Object o);

    void clearEventBus();
}
