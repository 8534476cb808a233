package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class SlmLicenseServerUnreachable implements ReadyApiMessage {
    private final String message;

    public SlmLicenseServerUnreachable(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
