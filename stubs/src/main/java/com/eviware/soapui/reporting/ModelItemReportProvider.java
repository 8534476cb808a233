// Stand-in for the functional-test platform's provider of the report of a model item (no part holds the platform).
package com.eviware.soapui.reporting;

import com.eviware.soapui.model.ModelItem;
import com.google.inject.Singleton;

@Singleton
public class ModelItemReportProvider {
    /** The report of the item's latest run. */
    public ModelItemReport getReport(ModelItem modelItem) {
        return new ModelItemReport(modelItem);
    }
}
