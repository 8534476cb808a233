// Stand-in for the functional-test platform's HTTP request step (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class HttpTestRequestStep extends AbstractHttpTestRequestStep implements HttpTestRequestStepInterface {
    public HttpTestRequestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/http_request.png");
    }
}
