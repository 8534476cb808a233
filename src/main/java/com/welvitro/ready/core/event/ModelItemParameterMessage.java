package com.welvitro.ready.core.event;

import com.eviware.soapui.model.ModelItem;

/**
 * Asks the screens to do something with an item, e.g. ("OpenExecution", executionId).
 */
public class ModelItemParameterMessage implements ReadyApiMessage {
    private final ModelItem modelItem;
    private final String parameterName;
    private final String parameterValue;

    public ModelItemParameterMessage(ModelItem modelItem, String parameterName, String parameterValue) {
        this.modelItem = modelItem;
        this.parameterName = parameterName;
        this.parameterValue = parameterValue;
    }
}
