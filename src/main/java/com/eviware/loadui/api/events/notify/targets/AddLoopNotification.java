/*
 * Describes a loop added to a load scenario, naming the project, the scenario, the targets the
 * loop runs from and to, and a loop count. Unlike the other notifications here, every field also
 * has a public setter, so a receiver may see values changed after construction.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;
import com.welvitro.load.facade.LoadTarget;

public class AddLoopNotification implements LoadUINotification {

    private String projectId;
    private LoadScenario loadScenario;
    private LoadTarget fromLoadTarget;
    private LoadTarget toLoadTarget;
    /**
     * Stored as a long, while setLoopCount accepts only an int, which Java widens on assignment;
     * counts above Integer.MAX_VALUE can be given only through the constructor.
     */
    private long loopCount;

    public AddLoopNotification(String projectId, LoadScenario loadScenario, LoadTarget fromLoadTarget,
            LoadTarget toLoadTarget, long loopCount) {
        this.projectId = projectId;
        this.loadScenario = loadScenario;
        this.fromLoadTarget = fromLoadTarget;
        this.toLoadTarget = toLoadTarget;
        this.loopCount = loopCount;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public LoadScenario getLoadScenario() {
        return loadScenario;
    }

    public void setLoadScenario(LoadScenario loadScenario) {
        this.loadScenario = loadScenario;
    }

    public LoadTarget getFromLoadTarget() {
        return fromLoadTarget;
    }

    public void setFromLoadTarget(LoadTarget fromLoadTarget) {
        this.fromLoadTarget = fromLoadTarget;
    }

    public LoadTarget getToLoadTarget() {
        return toLoadTarget;
    }

    public void setToLoadTarget(LoadTarget toLoadTarget) {
        this.toLoadTarget = toLoadTarget;
    }

    public long getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }
}
