package com.welvitro.ready.testserver.license;

import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Event-bus and websocket message warning that the licence expires soon or has a problem.
 */
public class LicenseExpirationMessage implements ReadyApiMessage {

    private final String message;

    public LicenseExpirationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String getMessageType() {
        return "LICENSE_EXPIRATION";
    }
}
