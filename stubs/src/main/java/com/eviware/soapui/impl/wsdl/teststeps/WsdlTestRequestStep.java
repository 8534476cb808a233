// Stand-in for the functional-test platform's SOAP request step: POSTs its envelope as text/xml
// (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;

public class WsdlTestRequestStep extends AbstractHttpTestRequestStep {
    public WsdlTestRequestStep(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/soap_request.png");
        if (!config.getConfigElement().hasAttribute("mediaType")) {
            config.getConfigElement().setAttribute("mediaType", "text/xml; charset=utf-8");
        }
    }

    @Override
    protected String defaultMethod() {
        return "POST";
    }
}
