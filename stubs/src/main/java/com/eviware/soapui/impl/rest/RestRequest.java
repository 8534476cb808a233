// Stand-in for the functional-test platform's REST request of a resource (no part holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;
import com.eviware.soapui.model.iface.Request;

public class RestRequest extends AbstractWsdlModelItem<ModelItemConfig> implements RestRequestInterface, Request {
    private final RestResource resource;

    public RestRequest(RestResource resource, ModelItemConfig config) {
        super(config, resource, "/rest_request.png");
        this.resource = resource;
    }

    public RestResource getResource() {
        return resource;
    }

    public HttpMethod getMethod() {
        String method = getConfig().getDomNode().getAttribute("method");
        return method.isEmpty() ? HttpMethod.GET : HttpMethod.valueOf(method);
    }
}
