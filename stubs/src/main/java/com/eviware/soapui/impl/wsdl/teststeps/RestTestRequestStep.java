// Stand-in for the functional-test platform's REST request step (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class RestTestRequestStep extends AbstractHttpTestRequestStep implements RestTestRequestStepInterface {
    public RestTestRequestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/rest_request.png");
    }
}
