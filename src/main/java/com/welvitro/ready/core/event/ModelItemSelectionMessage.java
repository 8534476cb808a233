package com.welvitro.ready.core.event;

import com.eviware.soapui.model.ModelItem;

/**
 * Posted when the user selects an item, e.g. in the navigator; source is the component that did.
 */
public class ModelItemSelectionMessage implements ReadyApiMessage {
    private final ModelItem itemSelected;
    private final Object source;

    public ModelItemSelectionMessage(ModelItem itemSelected, Object source) {
        this.itemSelected = itemSelected;
        this.source = source;
    }

    public ModelItem getItemSelected() {
        return itemSelected;
    }

    /**
     * Whether receivers must select the item again even when it did not change; no sender forces it.
     */
    public boolean shouldForceSelect() {
        return false;
    }
}
