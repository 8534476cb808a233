package com.welvitro.ready.core.event;

/**
 * A message that travels on the ReadyApiEventBus.
 */
public interface ReadyApiMessage {
    default String getMessageType() {
        return getClass().getSimpleName();
    }
}
