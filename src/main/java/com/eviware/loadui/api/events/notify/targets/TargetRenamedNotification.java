/*
 * Reports a target rename by scenario id and target component id only; the new name itself is not
 * part of this event.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;

public class TargetRenamedNotification implements LoadUINotification {

    /**
     * These fields are final but package-private, so classes in this package can read them
     * directly as well as through the getters.
     */
    final String scenarioId;
    final String targetComponentId;

    public TargetRenamedNotification(String scenarioId, String targetComponentId) {
        this.scenarioId = scenarioId;
        this.targetComponentId = targetComponentId;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getTargetComponentId() {
        return targetComponentId;
    }
}
