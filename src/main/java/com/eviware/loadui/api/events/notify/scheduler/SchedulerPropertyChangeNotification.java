package com.eviware.loadui.api.events.notify.scheduler;

import com.eviware.loadui.api.events.notify.LoadUINotification;
import com.welvitro.load.facade.LoadScenario;

/**
 * Can hold a reference to the LoadScenario which sent it, and information about
 * which property was updated.
 * <p>
 * The property value is provided in its raw form. If special formatting is
 * needed it is up to the core to provide this information.
 */
public class SchedulerPropertyChangeNotification implements LoadUINotification {
    /**
     * Holds the scenario object itself, not its id, so receivers get the instance directly.
     */
    private final LoadScenario loadScenario;
    private final String propertyName;
    private final Object propertyValue;

    /**
     * The value is stored raw and never converted here; any display formatting is left to the
     * receiver.
     */
    public SchedulerPropertyChangeNotification(LoadScenario loadScenario, String propertyName, Object propertyValue) {
        this.loadScenario = loadScenario;
        this.propertyName = propertyName;
        this.propertyValue = propertyValue;
    }

    public LoadScenario getLoadScenario() {
        return loadScenario;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public Object getPropertyValue() {
        return propertyValue;
    }
}
