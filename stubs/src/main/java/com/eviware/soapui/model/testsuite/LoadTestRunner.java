// Stand-in for the functional-test platform's load test runner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface LoadTestRunner extends TestRunner {
    LoadTest getLoadTest();
}
