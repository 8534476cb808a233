// Stand-in for the functional-test platform's ModelItemReport (no part holds the platform).
package com.eviware.soapui.reporting;

public class ModelItemReport {
}
