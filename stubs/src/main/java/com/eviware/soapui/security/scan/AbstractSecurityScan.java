// Stand-in for the functional-test platform's base of security scans (no part holds the platform).
package com.eviware.soapui.security.scan;

import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.RestTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.model.testsuite.TestStep;

public abstract class AbstractSecurityScan {
    /** Whether scans can run on the step: it sends a request. */
    public static boolean isSecurable(TestStep testStep) {
        return testStep instanceof WsdlTestRequestStep || testStep instanceof RestTestRequestStep
                || testStep instanceof HttpTestRequestStep;
    }
}
