// Stand-in for the functional-test platform's filter that a transport applies to each request before
// sending it (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit;

import com.eviware.soapui.impl.support.AbstractHttpRequest;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;

public interface RequestFilter {
    void filterRequest(PropertyExpansionContext context, AbstractHttpRequest<?> request);
}
