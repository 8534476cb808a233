// Stand-in for the functional-test platform's REST service with its resources (<resource path name>)
// (no part holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ConfigList;
import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

import java.util.ArrayList;
import java.util.List;

public class RestService extends AbstractRestService {
    public RestService(WsdlProject project, ModelItemConfig config) {
        super(project, config);
    }

    public List<RestResource> getAllResources() {
        List<RestResource> resources = new ArrayList<>();
        for (ModelItemConfig resourceConfig : new ConfigList<>(getConfig().getDomNode(), "resource", ModelItemConfig::new)) {
            resources.add(new RestResource(this, resourceConfig));
        }
        return resources;
    }
}
