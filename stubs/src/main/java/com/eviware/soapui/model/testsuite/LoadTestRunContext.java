// Stand-in for the functional-test platform's LoadTestRunContext (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface LoadTestRunContext {
}
