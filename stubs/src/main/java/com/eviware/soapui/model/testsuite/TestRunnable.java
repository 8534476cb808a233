// Stand-in for the functional-test platform's runnable test item (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.support.types.StringToObjectMap;

public interface TestRunnable extends ModelItem {
    TestRunner run(StringToObjectMap context, boolean async);
}
