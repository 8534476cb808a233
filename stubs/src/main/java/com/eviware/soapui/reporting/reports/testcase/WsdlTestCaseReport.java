// Stand-in for the functional-test platform's test case report source (no part holds the platform).
package com.eviware.soapui.reporting.reports.testcase;

import com.eviware.soapui.impl.wsdl.WsdlTestCasePro;
import com.eviware.soapui.reporting.ModelItemReport;

public class WsdlTestCaseReport extends ModelItemReport {
    public WsdlTestCaseReport(WsdlTestCasePro testCase) {
        super(testCase);
    }
}
