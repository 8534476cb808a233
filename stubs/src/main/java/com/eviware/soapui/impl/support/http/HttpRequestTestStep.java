// Stand-in for the functional-test platform's step that holds an HTTP request (no part holds the platform).
package com.eviware.soapui.impl.support.http;

import com.eviware.soapui.model.testsuite.TestStep;

import com.eviware.soapui.impl.support.AbstractHttpRequest;

public interface HttpRequestTestStep extends TestStep {
    AbstractHttpRequest<?> getHttpRequest();

    AbstractHttpRequest<?> getTestRequest();
}
