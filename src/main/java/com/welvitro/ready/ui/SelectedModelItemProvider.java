package com.welvitro.ready.ui;

import com.eviware.soapui.model.ModelItem;

/**
 * The model item selected in the navigator, which the navigator sets and the actions read.
 */
public class SelectedModelItemProvider {
    private static final SelectedModelItemProvider instance = new SelectedModelItemProvider();
    private volatile ModelItem selectedModelItem;

    public static SelectedModelItemProvider getInstance() {
        return instance;
    }

    public ModelItem getSelectedModelItem() {
        return selectedModelItem;
    }

    public void setSelectedModelItem(ModelItem selectedModelItem) {
        this.selectedModelItem = selectedModelItem;
    }
}
