package com.welvitro.ready.core.event;

/**
 * Posted when a property of an item has changed.
 */
public class ModelItemUpdateMessage implements ReadyApiMessage {
    private final String propertyName;

    public ModelItemUpdateMessage(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyName() {
        return propertyName;
    }
}
