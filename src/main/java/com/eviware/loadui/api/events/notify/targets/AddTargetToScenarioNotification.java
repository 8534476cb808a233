/*
 * Reports that a load target was added to a load scenario of a project, holding the scenario and
 * target objects themselves rather than their ids; all three values are fixed by the constructor.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class AddTargetToScenarioNotification implements LoadUINotification {

    private String projectId;
    private LoadScenario loadScenario;
    private LoadTarget loadTarget;

    /**
     * Arguments are stored as given, with no null checks.
     */
    public AddTargetToScenarioNotification(String projectId, LoadScenario loadScenario, LoadTarget loadTarget) {
        this.projectId = projectId;
        this.loadScenario = loadScenario;
        this.loadTarget = loadTarget;
    }

    public String getProjectId() {
        return projectId;
    }

    public LoadScenario getLoadScenario() {
        return loadScenario;
    }

    public LoadTarget getLoadTarget() {
        return loadTarget;
    }
}
