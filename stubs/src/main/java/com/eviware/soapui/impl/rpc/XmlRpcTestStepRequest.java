// Stand-in for the functional-test platform's XML-RPC request step: an HTTP request step whose body
// is an XML-RPC call (no part holds the platform).
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;

public class XmlRpcTestStepRequest extends AbstractHttpTestRequestStep {
    public XmlRpcTestStepRequest(WsdlTestCase testCase, TestStepConfig config) {
        super(testCase, config, "/xmlrpc_request.png");
    }

    @Override
    protected String defaultMethod() {
        return "POST";
    }
}
