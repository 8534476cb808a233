/*
 * Carries the ids of a project and of a newly created load scenario in that project. Both are set
 * only by the constructor, since the class has no setters.
 */
package com.eviware.loadui.api.events.notify.scenario;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * 
 * Notification that reports when a new load scenario is created.
 * 
 */
public class LoadScenarioCreatedNotification implements LoadUINotification {
    private String scenarioId;
    private String projectId;

    /**
     * Project id comes first and scenario id second, the reverse of the field order; both are
     * Strings, so a swapped call still compiles.
     */
    public LoadScenarioCreatedNotification(String projectId, String scenarioId) {
        this.projectId = projectId;
        this.scenarioId = scenarioId;
    }

    public String getScenarioId() {
        return scenarioId;
    }

    public String getProjectId() {
        return projectId;
    }
}
