// Stand-in for the functional-test platform's load test runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.model.load.LoadTestModelItem;

public interface LoadTestRunner extends TestRunner {
    LoadTestModelItem getLoadTest();
}
