package com.welvitro.servicev.core.engine.impl.soapui;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.welvitro.servicev.core.model.http.HttpVirtRequest;
import com.welvitro.servicev.core.model.http.HttpVirtResponse;

/**
 * The answer of a mock-service virt to one HTTP request, as its mock result records it.
 */
public class SoapUIHttpVirtResponse implements HttpVirtResponse {

    private final HttpVirtRequest request;
    private final WsdlMockResult mockResult;

    public SoapUIHttpVirtResponse(HttpVirtRequest request, WsdlMockResult mockResult) {
        this.request = request;
        this.mockResult = mockResult;
    }

    public HttpVirtRequest getRequest() {
        return request;
    }

    public WsdlMockResult getMockResult() {
        return mockResult;
    }
}
