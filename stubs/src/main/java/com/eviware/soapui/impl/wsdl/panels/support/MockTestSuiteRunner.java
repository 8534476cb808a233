// Stand-in for the functional-test platform's runner that a suite script is tried against outside a
// run (no part holds the platform): a runner of the suite that is never started.
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public class MockTestSuiteRunner extends WsdlTestSuiteRunner {
    public MockTestSuiteRunner(WsdlTestSuite testSuite) {
        super(testSuite, new StringToObjectMap());
    }
}
