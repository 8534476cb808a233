// Stand-in for the functional-test platform's WsdlMockService (no part holds the platform): the SOAP
// virt of a project, whose operations and answers its Pro subclass holds.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.config.GenericMockServiceConfig;
import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.model.project.Project;

public abstract class WsdlMockService extends AbstractHttpMockService {
    protected WsdlMockService(Project project, GenericMockServiceConfig config) {
        super(project, config);
    }
}
