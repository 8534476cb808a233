// Stand-in for the functional-test platform's SOAP virt operation (no part holds the platform): the
// named answers a virt gives to one WSDL operation, and which of them it gives.
package com.eviware.soapui.ready.virt.wsdl;

import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.mock.WsdlMockResponse;
import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.mock.MockOperation;

import java.util.ArrayList;
import java.util.List;

public class WsdlMockOperationPro implements MockOperation {

    private final WsdlMockServicePro mockService;
    private final WsdlOperation operation;
    private final List<WsdlMockResponse> mockResponses = new ArrayList<>();
    private String defaultResponse;

    WsdlMockOperationPro(WsdlMockServicePro mockService, WsdlOperation operation) {
        this.mockService = mockService;
        this.operation = operation;
    }

    public WsdlOperation getOperation() {
        return operation;
    }

    /** Adds an answer; the first one added is the default. */
    public WsdlMockResponse addNewMockResponse(String name, String responseContent) {
        WsdlMockResponse response = new WsdlMockResponse(name, responseContent);
        mockResponses.add(response);
        if (defaultResponse == null) {
            defaultResponse = name;
        }
        return response;
    }

    public WsdlMockResponse getMockResponseByName(String name) {
        for (WsdlMockResponse response : mockResponses) {
            if (response.getName().equals(name)) {
                return response;
            }
        }
        return null;
    }

    @Override
    public String getName() {
        return operation.getName();
    }

    @Override
    public String getId() {
        return mockService.getId() + "/" + operation.getName();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public GenericMockService getMockService() {
        return mockService;
    }

    @Override
    public String getDefaultResponse() {
        return defaultResponse;
    }

    @Override
    public void setDefaultResponse(String defaultResponse) {
        this.defaultResponse = defaultResponse;
    }

    @Override
    public List<WsdlMockResponse> getMockResponses() {
        return mockResponses;
    }
}
