package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class LicenseExpirationMessage implements ReadyApiMessage {
    private final String message;

    public LicenseExpirationMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
