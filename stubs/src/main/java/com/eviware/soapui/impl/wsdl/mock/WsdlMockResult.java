// Stand-in for the functional-test platform's mock result (no part holds the platform): what a mock
// service answered to one request, and how long it took.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.mock.MockOperation;
import com.eviware.soapui.model.mock.MockResponse;

public class WsdlMockResult {

    private final WsdlMockRequest mockRequest;
    private final long timestamp = System.currentTimeMillis();
    private long timeTaken;
    private MockOperation mockOperation;
    private MockResponse mockResponse;
    private String responseContent;
    private int statusCode;
    private MessageExchange messageExchange;

    public WsdlMockResult(WsdlMockRequest mockRequest) {
        this.mockRequest = mockRequest;
    }

    public WsdlMockRequest getMockRequest() {
        return mockRequest;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTimeTaken() {
        return timeTaken;
    }

    public MockOperation getMockOperation() {
        return mockOperation;
    }

    public void setMockOperation(MockOperation mockOperation) {
        this.mockOperation = mockOperation;
    }

    public MockResponse getMockResponse() {
        return mockResponse;
    }

    public void setMockResponse(MockResponse mockResponse) {
        this.mockResponse = mockResponse;
    }

    public String getResponseContent() {
        return responseContent;
    }

    public void setResponseContent(String responseContent) {
        this.responseContent = responseContent;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public MessageExchange getMessageExchange() {
        return messageExchange;
    }

    public void setMessageExchange(MessageExchange messageExchange) {
        this.messageExchange = messageExchange;
    }

    /** Records how long the answer took; the answer itself is written by whoever made it. */
    public void finish() {
        timeTaken = System.currentTimeMillis() - timestamp;
    }
}
