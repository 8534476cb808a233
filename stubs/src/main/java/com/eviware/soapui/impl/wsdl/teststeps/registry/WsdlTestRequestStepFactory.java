// Stand-in for the functional-test platform's SOAP request step factory (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlRequest;

public class WsdlTestRequestStepFactory {
    /** A SOAP request step that posts to the first endpoint of the request's interface. */
    public static TestStepConfig createConfig(WsdlRequest request, String name) {
        return RequestStepConfigs.create("request", name,
                RequestStepConfigs.endpoint(request.getInterface().getEndpoints(), ""), "POST");
    }
}
