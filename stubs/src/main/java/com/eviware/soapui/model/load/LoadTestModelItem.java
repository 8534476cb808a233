// Stand-in for the functional-test platform's load test item (no part holds the platform).
package com.eviware.soapui.model.load;

import com.eviware.soapui.config.LoadUITestConfig;
import com.eviware.soapui.model.ModelItem;

public interface LoadTestModelItem extends ModelItem {
    void setName(String name);

    LoadUITestConfig getConfig();
}
