// Stand-in for the functional-test platform's test step that sends an HTTP request (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.impl.support.AbstractHttpRequest;

public interface HttpTestRequestStepInterface {
    AbstractHttpRequest<?> getHttpRequest();
}
