// Stand-in for the functional-test platform's REST service of an extended definition (no part
// holds the platform).
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;

public class RestServiceEx extends RestService {
    public RestServiceEx(WsdlProject project, ModelItemConfig config) {
        super(project, config);
    }
}
