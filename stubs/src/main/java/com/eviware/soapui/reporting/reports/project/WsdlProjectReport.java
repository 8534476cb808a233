// Stand-in for the functional-test platform's WsdlProjectReport (no part holds the platform).
package com.eviware.soapui.reporting.reports.project;

public class WsdlProjectReport {
}
