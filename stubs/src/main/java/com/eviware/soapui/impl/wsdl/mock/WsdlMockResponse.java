// Stand-in for the functional-test platform's SOAP mock response (no part holds the platform): a
// named answer of a mock operation.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.model.mock.MockResponse;

public class WsdlMockResponse implements MockResponse {

    private final String name;
    private final String responseContent;

    public WsdlMockResponse(String name, String responseContent) {
        this.name = name;
        this.responseContent = responseContent;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getResponseContent() {
        return responseContent;
    }
}
