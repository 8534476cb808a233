// Stand-in for the functional-test platform's ReportEngineRegistry (no part holds the platform).
package com.eviware.soapui.reporting;

public class ReportEngineRegistry {
}
