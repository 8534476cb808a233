// Stand-in for the functional-test platform's project run context (no part holds the platform).
package com.eviware.soapui.impl.wsdl.testcase;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.AbstractRunContext;
import com.eviware.soapui.model.testsuite.ProjectRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlProjectRunContext extends AbstractRunContext implements ProjectRunContext {
    private final WsdlProject project;

    public WsdlProjectRunContext(WsdlProject project, StringToObjectMap properties) {
        super(project, properties);
        this.project = project;
    }

    public WsdlProject getProject() {
        return project;
    }
}
