// Stand-in for the functional-test platform's test suite report source (no part holds the platform).
package com.eviware.soapui.reporting.reports.testsuite;

import com.eviware.soapui.impl.wsdl.WsdlTestSuitePro;
import com.eviware.soapui.reporting.ModelItemReport;

public class WsdlTestSuiteReport extends ModelItemReport {
    public WsdlTestSuiteReport(WsdlTestSuitePro testSuite) {
        super(testSuite);
    }
}
