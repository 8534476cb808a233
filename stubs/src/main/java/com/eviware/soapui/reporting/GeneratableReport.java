// Stand-in for the functional-test platform's GeneratableReport (no part holds the platform).
package com.eviware.soapui.reporting;

public interface GeneratableReport {
}
