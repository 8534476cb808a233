/*
 * Adds no state or behaviour: all three values go unchanged to the parent constructor, so
 * instances differ from the parent only by runtime type.
 */
package com.eviware.loadui.api.events.notify.scenario;

public class LoadUIScenarioUpdateNotification extends LoadScenarioUpdateNotification {

    public LoadUIScenarioUpdateNotification(String scenarioId, String propertyName, Object newValue) {
        super(scenarioId, propertyName, newValue);
    }
}
