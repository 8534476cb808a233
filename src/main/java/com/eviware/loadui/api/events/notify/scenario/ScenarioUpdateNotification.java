package com.eviware.loadui.api.events.notify.scenario;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * Notification which reports its source when a javabean property of an object
 * has just been updated.
 */
public class ScenarioUpdateNotification implements LoadUINotification {

    /**
     * Identifies a scene item rather than a scenario, unlike LoadScenarioUpdateNotification,
     * though the fields otherwise match.
     */
    private final String sceneItemId;
    private final String propertyName;
    private final Object newValue;

    /**
     * All three values are final and held as given; newValue may be of any type.
     */
    public ScenarioUpdateNotification(String sceneItemId, String propertyName, Object newValue) {
        this.sceneItemId = sceneItemId;
        this.propertyName = propertyName;
        this.newValue = newValue;
    }

    public String getSceneItemId() {
        return sceneItemId;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getNewValue() {
        return newValue;
    }
}
