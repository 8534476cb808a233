// Stand-in for the functional-test platform's SOAP mock runner (no part holds the platform): hands
// each request to its mock service within one run context.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.impl.support.AbstractHttpMockService;
import com.eviware.soapui.model.mock.MockRunner;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WsdlMockRunner implements MockRunner {

    private final AbstractHttpMockService mockService;
    private final WsdlMockRunContext context;

    public WsdlMockRunner(AbstractHttpMockService mockService) {
        this.mockService = mockService;
        this.context = new WsdlMockRunContext(mockService, null);
    }

    @Override
    public WsdlMockRunContext getMockContext() {
        return context;
    }

    public WsdlMockResult dispatchRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        return mockService.dispatchRequest(new WsdlMockRequest(request, response, context));
    }
}
