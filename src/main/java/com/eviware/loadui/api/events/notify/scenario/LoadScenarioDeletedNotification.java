/*
 * Carries the ids of a project and of a load scenario deleted from it. Both are set only by the
 * constructor, since the class has no setters.
 */
package com.eviware.loadui.api.events.notify.scenario;

import com.eviware.loadui.api.events.notify.LoadUINotification;

/**
 * 
 * Notification that reports when a load scenario is deleted.
 * 
 */
public class LoadScenarioDeletedNotification implements LoadUINotification {
    private String projectId;
    private String scenarioId;

    /**
     * Project id comes first and scenario id second; both are Strings, so a swapped call still
     * compiles.
     */
    public LoadScenarioDeletedNotification(String projectId, String scenarioId) {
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
