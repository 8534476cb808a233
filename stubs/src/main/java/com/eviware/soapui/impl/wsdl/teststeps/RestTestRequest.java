// Stand-in (for the load test's transaction log) for the functional-test platform's
// request of a REST test step (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;

public class RestTestRequest extends RestRequest {
    public RestTestRequest(RestResource resource, ModelItemConfig config) {
        super(resource, config);
    }
}
