// Stand-in for the functional-test platform's REST service (no part holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.support.AbstractInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;

public abstract class AbstractRestService extends AbstractInterface<ModelItemConfig> {
    public static final String TYPE = "rest";

    protected AbstractRestService(WsdlProject project, ModelItemConfig config) {
        super(config, project, "/rest_service.png");
    }
}
