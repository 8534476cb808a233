package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class SlmLicenseRecoveredMessage implements ReadyApiMessage {
    private final String message;

    public SlmLicenseRecoveredMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
