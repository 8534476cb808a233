/*
 * Reports an updated loop within a load scenario, carrying both as objects rather than ids. Unlike
 * AddLoopNotification and LoopRemovedNotification, it holds no project id.
 */
package com.eviware.loadui.api.events.notify.targets;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadFlowContolItem;
import com.welvitro.load.facade.LoadScenario;

public class UpdateLoopNotification implements LoadUINotification {

    private LoadScenario scenario;
    private LoadFlowContolItem loop;

    public UpdateLoopNotification(LoadScenario scenario, LoadFlowContolItem loop) {
        this.scenario = scenario;
        this.loop = loop;
    }

    public LoadScenario getScenario() {
        return scenario;
    }

    public LoadFlowContolItem getLoop() {
        return loop;
    }
}
