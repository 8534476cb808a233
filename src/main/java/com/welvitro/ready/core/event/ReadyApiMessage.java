package com.welvitro.ready.core.event;

/**
 * A message posted on the event bus, with the type name that its receivers switch on.
 */
public interface ReadyApiMessage {
    String getMessageType();
}
