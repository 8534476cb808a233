package com.welvitro.ready.ui.inspector;

import com.eviware.soapui.model.ModelItem;
import com.welvitro.ready.core.event.ReadyApiMessage;

/**
 * Posted when the inspector of a model item is hidden.
 */
public class InspectorPanelHiddenNotification implements ReadyApiMessage {
    private final ModelItem modelItem;

    public InspectorPanelHiddenNotification(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }
}
