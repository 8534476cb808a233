// Stand-in for the functional-test platform's LoadTestRunner (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface LoadTestRunner {
}
