// Stand-in for the functional-test platform's runner that a script is tried against outside a run
// (no part holds the platform): a runner of the test case that is never started, with the script log.
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCaseRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import org.apache.log4j.Logger;

public class MockTestRunner extends WsdlTestCaseRunner {
    private final Logger log;

    public MockTestRunner(WsdlTestCase testCase, Logger log) {
        super(testCase, new StringToObjectMap());
        this.log = log;
    }

    public Logger getLog() {
        return log;
    }
}
