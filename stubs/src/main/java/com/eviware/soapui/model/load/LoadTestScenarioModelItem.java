// Stand-in for the functional-test platform's scenario of a load test (no part holds the platform).
package com.eviware.soapui.model.load;

import com.eviware.soapui.model.ModelItem;

public interface LoadTestScenarioModelItem extends ModelItem {
    void setName(String name);
}
