package com.welvitro.ready.core.event;

import com.eviware.soapui.model.ModelItem;

/**
 * Posted when an item has been removed from the workspace.
 */
public class ModelItemDeletionMessage implements ReadyApiMessage {
    private final ModelItem itemDeleted;

    public ModelItemDeletionMessage(ModelItem itemDeleted) {
        this.itemDeleted = itemDeleted;
    }

    public ModelItem getItemDeleted() {
        return itemDeleted;
    }
}
