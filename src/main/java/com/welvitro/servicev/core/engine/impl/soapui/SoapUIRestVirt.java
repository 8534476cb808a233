package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.rest.mock.RestMockService;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockRequest;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.support.listener.ListenerRegistry;
import com.welvitro.servicev.core.engine.VirtContext;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

/**
 * REST flavour of the HTTP virt: its mock service matches a request to a resource; errors and
 * faults are answered as plain text.
 */
public class SoapUIRestVirt extends SoapUIHttpVirt<RestMockService> {

    SoapUIRestVirt(RestMockService mockService, ListenerRegistry listenerRegistry) {
        super(mockService, listenerRegistry);
    }

    @Override
    protected HttpVirtResponse errorDispatch(VirtContext ctx, HttpVirtRequest request) throws Exception {
        WsdlMockResult result = new WsdlMockResult(new WsdlMockRequest(request.getHttpServletRequest(),
                request.getHttpServletResponse(), getMockRunContext()));
        createErrorResponse(result);
        return new SoapUIHttpVirtResponse(request, result);
    }

    @Override
    HttpVirtResponse createFaultResponse(HttpVirtRequest request, String faultMessage) throws Exception {
        WsdlMockResult result = new WsdlMockResult(new WsdlMockRequest(request.getHttpServletRequest(),
                request.getHttpServletResponse(), getMockRunContext()));
        answerWithText(result, faultMessage);
        return new SoapUIHttpVirtResponse(request, result);
    }
}
