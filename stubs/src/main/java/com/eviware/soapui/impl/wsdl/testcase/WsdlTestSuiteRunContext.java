// Stand-in for the functional-test platform's test suite run context (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.impl.wsdl.support.AbstractRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlTestSuiteRunContext extends AbstractRunContext implements TestSuiteRunContext {
    private final WsdlTestSuite testSuite;

    public WsdlTestSuiteRunContext(WsdlTestSuite testSuite, StringToObjectMap properties) {
        super(testSuite, properties);
        this.testSuite = testSuite;
    }

    public WsdlTestSuite getTestSuite() {
        return testSuite;
    }
}
