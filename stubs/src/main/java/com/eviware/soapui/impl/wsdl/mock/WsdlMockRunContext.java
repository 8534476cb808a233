// Stand-in for the functional-test platform's mock run context (no part holds the platform): the
// mock service that runs and the values its scripts share.
package com.eviware.soapui.impl.wsdl.mock;

import com.eviware.soapui.model.mock.GenericMockService;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.support.types.StringToObjectMap;

public class WsdlMockRunContext extends StringToObjectMap {

    private final GenericMockService mockService;
    private final TestCase testCase;

    public WsdlMockRunContext(GenericMockService mockService, TestCase testCase) {
        this.mockService = mockService;
        this.testCase = testCase;
    }

    public GenericMockService getMockService() {
        return mockService;
    }

    public TestCase getTestCase() {
        return testCase;
    }
}
