// Stand-in for the functional-test platform's XML-RPC request step factory (no part holds the platform).
package com.eviware.soapui.impl.rpc;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.teststeps.registry.RestRequestStepFactory;

public class XmlRpcTestStepFactory {
    /** An XML-RPC request step that posts to the first endpoint of the request's service. */
    public static TestStepConfig createConfig(XmlRpcRequest request, String name) {
        TestStepConfig config = RestRequestStepFactory.createConfig(request, name);
        config.setType("xmlrpc");
        config.getConfigElement().setAttribute("method", "POST");
        return config;
    }
}
