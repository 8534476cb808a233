// Stand-in for the functional-test platform's filter of model items (no part holds the platform).
package com.eviware.soapui.ui;

import com.eviware.soapui.model.ModelItem;

public interface ModelItemFilter {
    boolean accepts(ModelItem modelItem);
}
