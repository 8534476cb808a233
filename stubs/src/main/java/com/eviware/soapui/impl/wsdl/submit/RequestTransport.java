// Stand-in for the functional-test platform's request transport (no part holds the platform).
package com.eviware.soapui.impl.wsdl.submit;

import java.util.List;

public interface RequestTransport {
    List<RequestFilter> getRequestFilters();
}
