// Stand-in for the functional-test platform's helper that runs load tests for the load test runner
// action (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.iface.tools.soapui;

import com.eviware.soapui.model.load.LoadTestModelItem;

import java.util.List;

public interface LoadUITestRunnerActionHelper {
    List<String> getLoadTestStatistics(LoadTestModelItem modelItem);
}
