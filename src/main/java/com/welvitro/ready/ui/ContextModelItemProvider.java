package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;

/**
 * The target of an action of one model item type: the selected item when it has the type, else
 * the selected item's project when that has it, else null.
 */
public class ContextModelItemProvider<T extends ModelItem> {
    private final Class<T> type;

    public ContextModelItemProvider(Class<T> type) {
        this.type = type;
    }

    public T getTargetModelItem() {
        ModelItem selected = SelectedModelItemProvider.getInstance().getSelectedModelItem();
        if (type.isInstance(selected)) {
            return type.cast(selected);
        }
        Object project = selected == null ? null : ModelSupport.getModelItemProject(selected);
        return type.isInstance(project) ? type.cast(project) : null;
    }
}
