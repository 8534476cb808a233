// Stand-in for the functional-test platform's test case runner (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.support.AbstractTestCaseRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlTestCaseRunner extends AbstractTestCaseRunner {
    public WsdlTestCaseRunner(WsdlTestCase testCase, StringToObjectMap properties) {
        super(testCase, new WsdlTestRunContext(testCase, properties));
    }
}
