// Stand-in for the functional-test platform's Pro test case (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class WsdlTestCasePro extends WsdlTestCase {
    public WsdlTestCasePro(WsdlTestSuite testSuite, TestCaseConfig config) {
        super(testSuite, config);
    }
}
