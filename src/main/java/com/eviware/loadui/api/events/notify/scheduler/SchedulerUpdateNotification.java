package com.eviware.loadui.api.events.notify.scheduler;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;

/**
 * Can hold a reference to a LoadScenario, just to let the Ui know
 * something has been updated.
 */
public class SchedulerUpdateNotification implements LoadUINotification {
    /**
     * The only payload: it says which scenario changed, not what changed.
     */
    private final LoadScenario loadScenario;

    public SchedulerUpdateNotification(LoadScenario loadScenario) {
        this.loadScenario = loadScenario;
    }

    public LoadScenario getLoadScenario() {
        return loadScenario;
    }
}
