// Stand-in for the functional-test platform's REST resource: a path of a REST service (no part holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.AbstractWsdlModelItem;

public class RestResource extends AbstractWsdlModelItem<ModelItemConfig> {
    private final RestService service;

    public RestResource(RestService service, ModelItemConfig config) {
        super(config, service, "/rest_resource.png");
        this.service = service;
    }

    public RestService getService() {
        return service;
    }

    public String getPath() {
        return getConfig().getDomNode().getAttribute("path");
    }

    public boolean isWebhookOrCallback() {
        return Boolean.parseBoolean(getConfig().getDomNode().getAttribute("webhook"))
                || Boolean.parseBoolean(getConfig().getDomNode().getAttribute("callback"));
    }
}
