// Stand-in for the functional-test platform's report source of a model item (no part holds the platform).
package com.eviware.soapui.reporting;

import com.eviware.soapui.model.ModelItem;

public class ModelItemReport {
    private final ModelItem modelItem;

    public ModelItemReport(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }

    public void release() {
    }
}
