// Stand-in for the functional-test platform's run context of a classic load test (no part holds the platform).
package com.eviware.soapui.impl.wsdl.loadtest;

import com.eviware.soapui.impl.wsdl.support.AbstractRunContext;
import com.eviware.soapui.model.testsuite.LoadTestRunContext;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlLoadTestRunContext extends AbstractRunContext implements LoadTestRunContext {
    public WsdlLoadTestRunContext(WsdlLoadTest loadTest, StringToObjectMap properties) {
        super(loadTest, properties);
    }
}
