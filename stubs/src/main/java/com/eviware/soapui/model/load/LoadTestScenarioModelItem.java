// Provisional stand-in (for the load screens) for the functional-test platform's item of a load
// test scenario (no part holds the platform).
package com.eviware.soapui.model.load;

import com.eviware.soapui.model.ModelItem;

public interface LoadTestScenarioModelItem extends ModelItem {
    void setName(String name);
}
