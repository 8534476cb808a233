// Stand-in for the functional-test platform's filter that gives a request without an endpoint the
// active environment's endpoint (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

public class EnvironmentRequestFilter implements RequestFilter {
    public void filterRequest(PropertyExpansionContext context, AbstractHttpRequest<?> request) {
    }
}
