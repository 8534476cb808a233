// Stand-in for the functional-test platform's REST method of a resource (no part holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;

public class RestMethod extends AbstractWsdlModelItem<ModelItemConfig> {
    private final RestResource resource;

    public RestMethod(RestResource resource, ModelItemConfig config) {
        super(config, resource, "/rest_method.png");
        this.resource = resource;
    }

    public RestResource getResource() {
        return resource;
    }
}
