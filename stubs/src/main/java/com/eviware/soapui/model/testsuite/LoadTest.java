// Stand-in for the functional-test platform's classic load test of a test case (no part holds the platform).
package com.eviware.soapui.model.testsuite;

public interface LoadTest extends TestRunnable {
    TestCase getTestCase();
}
