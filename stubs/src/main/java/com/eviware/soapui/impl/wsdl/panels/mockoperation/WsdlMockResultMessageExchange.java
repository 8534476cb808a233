// Stand-in for the functional-test platform's mock message exchange (no part holds the platform):
// a mock result seen as the request and the answer it got.
package com.eviware.soapui.impl.wsdl.panels.mockoperation;

import com.eviware.soapui.impl.wsdl.mock.WsdlMockResult;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageContainer;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockResponse;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WsdlMockResultMessageExchange implements MessageExchange, MessageContainer {

    private final WsdlMockResult mockResult;
    private final MockResponse mockResponse;

    public WsdlMockResultMessageExchange(WsdlMockResult mockResult, MockResponse mockResponse) {
        this.mockResult = mockResult;
        this.mockResponse = mockResponse;
    }

    public WsdlMockResult getMockResult() {
        return mockResult;
    }

    public MockResponse getMockResponse() {
        return mockResponse;
    }

    @Override
    public long getTimestamp() {
        return mockResult.getTimestamp();
    }

    @Override
    public String getRequestContent() {
        return mockResult.getMockRequest().getRequestContent();
    }

    @Override
    public String getResponseContent() {
        return mockResult.getResponseContent();
    }

    @Override
    public ModelItem getModelItem() {
        return mockResult.getMockRequest().getContext().getMockService();
    }

    @Override
    public String getEndpoint() {
        return mockResult.getMockRequest().getHttpRequest().getRequestURL().toString();
    }

    @Override
    public boolean hasResponse() {
        return mockResult.getResponseContent() != null;
    }

    @Override
    public int getResponseStatusCode() {
        return mockResult.getStatusCode();
    }

    /** The mock result keeps no headers of its answer. */
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public long getTimeTaken() {
        return mockResult.getTimeTaken();
    }
}
