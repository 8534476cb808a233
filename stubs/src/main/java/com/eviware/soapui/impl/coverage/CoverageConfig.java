// Stand-in for the functional-test platform's coverage settings of a model item (no part holds the
// platform): whether coverage is counted for it.
package com.eviware.soapui.impl.coverage;

import com.eviware.soapui.model.ModelItem;

public class CoverageConfig {
    private final ModelItem modelItem;

    public CoverageConfig(ModelItem modelItem) {
        this.modelItem = modelItem;
    }

    public ModelItem getModelItem() {
        return modelItem;
    }
}
