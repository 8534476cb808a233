package com.eviware.loadui.api.events.notify.scenario;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Notification which reports its source when a javabean property of an object
 * has just been updated.
 */
public class LoadScenarioUpdateNotification implements LoadUINotification {
    /**
     * All fields are final, so an instance never changes after construction.
     */
    private final String scenarioId;
    private final String propertyName;
    private final Object newValue;

    /**
     * The new value is untyped; receivers must cast it according to the property name.
     */
    public LoadScenarioUpdateNotification(String scenarioId, String propertyName, Object newValue) {
        this.scenarioId = scenarioId;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getNewValue() {
        return newValue;
    }
}
