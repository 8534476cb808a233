// Stand-in for the functional-test platform's test monitor listener (no part holds the platform).
package com.eviware.soapui.monitor;

public interface TestMonitorListener {
    void testStarted(String modelItemId);

    void testFinished(String modelItemId);
}
