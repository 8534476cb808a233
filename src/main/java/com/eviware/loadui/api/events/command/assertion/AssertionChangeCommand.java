/*
 * Carries one property change on an assertion as a command. The superclass holds the property name
 * and new value, and this class adds the assertion and scenario the change targets.
 */
package com.eviware.loadui.api.events.command.assertion;

import com.eviware.loadui.api.events.PropertyChangeEvent;
import com.eviware.loadui.api.events.command.LoadUICommand;

public class AssertionChangeCommand extends PropertyChangeEvent implements LoadUICommand {

    private final String assertionId;
    private final String scenarioId;

    /**
     * The name and value go to the superclass constructor, while the two identifiers are kept here
     * as given, with no null checks.
     */
    public AssertionChangeCommand(String assertionId, String scenarioId, String propertyName, Object newValue) {
        super(propertyName, newValue);
        this.assertionId = assertionId;
        this.scenarioId = scenarioId;
    }

    public String getAssertionId() {
        return assertionId;
    }

    public String getScenarioId() {
        return scenarioId;
    }
}
