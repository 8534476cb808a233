// Stand-in for the functional-test platform's REST request step factory (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.registry;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.rest.RestRequest;

public class RestRequestStepFactory {
    /** A REST request step that sends the request's method to its service's endpoint and resource path. */
    public static TestStepConfig createConfig(RestRequest request, String name) {
        return RequestStepConfigs.create("restrequest", name, RequestStepConfigs.endpoint(
                request.getResource().getService().getEndpoints(), request.getResource().getPath()),
                request.getMethod().name());
    }
}
