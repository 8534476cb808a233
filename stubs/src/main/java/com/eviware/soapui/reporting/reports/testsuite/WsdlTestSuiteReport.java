// Stand-in for the functional-test platform's WsdlTestSuiteReport (no part holds the platform).
package com.eviware.soapui.reporting.reports.testsuite;

public class WsdlTestSuiteReport {
}
