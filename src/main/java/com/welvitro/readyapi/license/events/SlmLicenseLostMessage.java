package com.welvitro.readyapi.license.events;

import com.welvitro.ready.core.event.ReadyApiMessage;

public class SlmLicenseLostMessage implements ReadyApiMessage {
    private final String message;

    public SlmLicenseLostMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
