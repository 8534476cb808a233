package com.welvitro.ready.core.utils;

import com.eviware.soapui.model.ModelItem;

/**
 * Finds the item that an action works on from the selected item.
 */
public class TargetProviderUtil {
    /**
     * The item itself or its nearest parent of the given type, e.g. the project of a selected test
     * case; null when there is none.
     */
    public static ModelItem getModelItemForType(ModelItem modelItem, Class<?> type) {
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if (type.isInstance(item)) {
                return item;
            }
        }
        return null;
    }
}
