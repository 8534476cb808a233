// Stand-in for the functional-test platform's runner that a project script is tried against outside
// a run (no part holds the platform): a runner of the project that is never started.
package com.eviware.soapui.impl.wsdl.panels.support;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.testcase.WsdlProjectRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

public class MockProjectRunner extends WsdlProjectRunner {
    public MockProjectRunner(WsdlProject project) {
        super(project, new StringToObjectMap());
    }
}
