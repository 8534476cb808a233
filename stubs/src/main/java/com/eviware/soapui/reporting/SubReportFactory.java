// Stand-in for the functional-test platform's factory of one named sub-report (no part holds the platform).
package com.eviware.soapui.reporting;

public interface SubReportFactory {
    String getName();
}
