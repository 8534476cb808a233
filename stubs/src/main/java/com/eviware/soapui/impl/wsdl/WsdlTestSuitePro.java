// Stand-in for the functional-test platform's Pro test suite (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class WsdlTestSuitePro extends WsdlTestSuite {
    public WsdlTestSuitePro(WsdlProject project, TestSuiteConfig config) {
        super(project, config);
    }

    @Override
    protected WsdlTestCase createTestCase(TestCaseConfig testCaseConfig) {
        return new WsdlTestCasePro(this, testCaseConfig);
    }
}
