// Stand-in for the functional-test platform's load test run context (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface LoadTestRunContext extends TestRunContext {
}
