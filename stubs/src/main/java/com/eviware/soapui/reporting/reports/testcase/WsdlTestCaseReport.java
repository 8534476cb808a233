// Stand-in for the functional-test platform's WsdlTestCaseReport (no part holds the platform).
package com.eviware.soapui.reporting.reports.testcase;

public class WsdlTestCaseReport {
}
